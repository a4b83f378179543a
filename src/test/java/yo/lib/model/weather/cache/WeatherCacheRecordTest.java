/*
 * Pins the freshness and expiry rules of weather cache records and how MomentWeather and forecast
 * records read server JSON. downloaded builds a current-weather record whose successful download
 * lies agoMs in the past, with the given server max age in seconds.
 */
package yo.lib.model.weather.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.time.TimeUtil;
import yo.lib.model.weather.model.MomentWeather;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheRecordTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MIN = 60000L;

	private static CurrentWeatherRecord downloaded(String requestId, long agoMs, int expireAgeSec) {
		CurrentWeatherRecord r = new CurrentWeatherRecord("gn:1", requestId, null);
		r.setSuccessfulDownloadTime(TimeUtil.now() - agoMs);
		r.expireAgeSec = expireAgeSec;
		return r;
	}

	@Test
	public void updatedUntilTheServerMaxAgePlusTheHttpCacheCapThenExpiredByRequestAge() {
		// A record never downloaded is not updated and already counts as expired.
		assertFalse(new CurrentWeatherRecord("gn:1", "current", null).isUpdated());
		assertTrue(new CurrentWeatherRecord("gn:1", "current", null).isExpired());
		// 600 s max age + 65 s
		assertTrue(downloaded("current", 660 * 1000L, 600).isUpdated());
		assertFalse(downloaded("current", 670 * 1000L, 600).isUpdated());
		// unknown max age: 30 minutes
		assertTrue(downloaded("current", 29 * MIN, -1).isUpdated());
		assertFalse(downloaded("current", 31 * MIN, -1).isUpdated());
		// Expiry depends on the request type: current weather expires between 59 and 61 minutes
		// after download, a forecast between 7 and 9 hours.
		assertFalse(downloaded("current", 59 * MIN, 0).isExpired());
		assertTrue(downloaded("current", 61 * MIN, 0).isExpired());
		assertFalse(downloaded("forecast", 7 * 60 * MIN, 0).isExpired());
		assertTrue(downloaded("forecast", 9 * 60 * MIN, 0).isExpired());
		// a download time in the future is clamped to now
		CurrentWeatherRecord future = downloaded("current", -10 * 60 * MIN, 0);
		// Max age 0 plus the 65 s cap, measured from now rather than ten hours ahead, with 1 s of
		// slack for the clock.
		assertTrue(future.getNextDownloadGmt() <= TimeUtil.now() + 65 * 1000L + 1000);
	}

	private static JsonObject parse(String text) {
		return JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text));
	}

	@Test
	public void momentWeatherReadsThePartsAndTheErrorObject() {
		MomentWeather w = new MomentWeather();
		w.readJson(parse("{\"temperature\":{\"value\":\"10\"},\"humidity\":{\"value\":\"100\"},\"sky\":{\"clouds\":{\"value\":\"overcast\"}},\"provider\":{\"id\":\"p\"}}"));
		// apply runs before have and the dew point are checked.
		w.apply();
		assertTrue(w.have);
		assertNull(w.getError());
		assertEquals(10f, w.temperature.getValue(), 0.001f);
		assertEquals("overcast", w.sky.clouds.getValue());
		assertEquals("p", w.providerId);
		// at 100% humidity the dew point is the temperature
		assertEquals(10f, w.getDewPoint().getValue(), 0.01f);

		// An error object alone leaves no data, so have is false and the error id is kept.
		w.readJson(parse("{\"error\":{\"id\":\"locationNotFound\",\"message\":\"no\"}}"));
		assertFalse(w.have);
		assertEquals("locationNotFound", w.getError().getId());
		// An error next to real data still counts as having weather.
		w.readJson(parse("{\"temperature\":{\"value\":\"1\"},\"error\":{\"id\":\"partial\"}}"));
		assertTrue(w.have);
	}

	@Test
	public void aForecastWhoseIntervalsAreAllUnknownLeavesTheRecordUnloaded() {
		ForecastWeatherRecord r = new ForecastWeatherRecord("gn:1", "forecast", null);
		// An interval marked unknown holds no weather, so with only such intervals isWeatherLoaded
		// stays false.
		r.readForecastJson(parse("{\"intervals\":{\"interval\":[{\"start\":\"2024-01-01T00:00:00Z\",\"unknown\":\"1\"}]}}"));
		assertFalse(r.isWeatherLoaded);
	}
}
