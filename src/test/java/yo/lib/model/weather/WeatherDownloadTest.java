/*
 * Tests the raw weather download against the local stub server. A successful current-weather
 * answer is turned into a cache record and taken through its stored JSON and back. A forecast
 * becomes a chain of linked intervals. A stopped server or an error status ends the task with
 * "loadError". runUntilFinished, also used by WeatherManagerTest, drives each task by idling the
 * main looper.
 */
package yo.lib.model.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.location.weather.WeatherInterval;
import yo.lib.model.weather.cache.CurrentWeatherRecord;
import yo.lib.model.weather.cache.ForecastWeatherRecord;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherDownloadTest {
	/**
	 * Polls for up to 10 s, idling the main looper and sleeping 10 ms each round, then fails with
	 * "task did not finish" if the task still runs. The caller must start the task first.
	 */
	static void runUntilFinished(AsyncTask task) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!task.isFinished() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("task did not finish", task.isFinished());
	}

	@Test
	public void downloadsTheWeatherOfTheLocationAndReportsTheErrorWhenTheServerIsGone() throws Exception {
		StubServer server = StubServer.start();
		WeatherDownloadTask task = new WeatherDownloadTask(new WeatherRequest("2643743", "current"));
		task.start();
		runUntilFinished(task);
		// The task's error text is the failure message, so a failed download shows its cause.
		assertTrue(String.valueOf(task.getError()), task.isSuccess());
		JSONObject weather = task.getJsonObject().getJSONObject("weather");
		float temperature = Float.parseFloat(weather.getJSONObject("temperature").getString("value"));
		// The request's location id is sent as the location parameter of the URL.
		assertTrue(task.getUrl().contains("location=2643743"));

		// into a cache record, through its stored form and back
		JsonObject root = JsonElementKt.getJsonObject(task.getMpJson());
		CurrentWeatherRecord record = new CurrentWeatherRecord("gn:2643743", "current", null);
		record.readWeatherJson(JsonElementKt.getJsonObject(root.get("weather")));
		record.setSuccessfulDownloadTime(TimeUtil.now());
		record.setDownloadTime(TimeUtil.now());
		// maxAge from the answer's HTTP headers becomes the record's expiry in seconds, which
		// isUpdated measures from the successful download time.
		record.expireAgeSec = Integer.parseInt(task.getJsonObject().getJSONObject("httpHeaders").getString("maxAge"));
		// A blank record filled by readJson from toMpJson must come back with the location id,
		// freshness, temperature, clouds, provider and station.
		CurrentWeatherRecord stored = new CurrentWeatherRecord("", "", null);
		stored.readJson(record.toMpJson());
		assertEquals("gn:2643743", stored.getLocationId());
		assertTrue(stored.isUpdated());
		assertEquals(temperature, stored.weather.temperature.getValue(), 0.01f);
		assertEquals(weather.getJSONObject("sky").getJSONObject("clouds").getString("value"), stored.weather.sky.clouds.getValue());
		assertEquals("stub", stored.weather.providerId);
		assertNotNull(stored.weather.getStationId());

		// a forecast becomes a chain of intervals, each ending where the next starts
		WeatherDownloadTask forecastTask = new WeatherDownloadTask(new WeatherRequest("2643743", "forecast"));
		forecastTask.start();
		runUntilFinished(forecastTask);
		ForecastWeatherRecord forecast = new ForecastWeatherRecord("gn:2643743", "forecast", null);
		forecast.readWeatherJson(JsonElementKt.getJsonObject(JsonElementKt.getJsonObject(forecastTask.getMpJson()).get("weather")));
		assertTrue(forecast.isWeatherLoaded);
		// The stub forecast holds 40 intervals, and the last one ends at the forecast's finish.
		assertEquals(40, forecast.getIntervals().size());
		WeatherInterval first = forecast.getIntervals().get(0);
		assertEquals(first.next.getStart(), first.getEnd());
		assertEquals(forecast.getFinish(), forecast.getIntervals().get(39).getEnd());
		assertTrue(first.getWeather().have);

		// After stop the next download cannot connect; it must still finish, unsuccessful, with
		// loadError.
		server.stop();
		WeatherDownloadTask failed = new WeatherDownloadTask(new WeatherRequest("2643743", "forecast"));
		failed.start();
		runUntilFinished(failed);
		assertFalse(failed.isSuccess());
		assertEquals("loadError", failed.getError().getId());
	}

	/** The weather server answers 400 to a request without a location. */
	@Test
	public void finishesWithALoadErrorWhenTheServerAnswersAnErrorStatus() throws Exception {
		StubServer server = StubServer.start();
		// An empty location id brings that error status; the task still finishes, without success.
		WeatherDownloadTask task = new WeatherDownloadTask(new WeatherRequest("", "current"));
		task.start();
		runUntilFinished(task);
		server.stop();
		assertFalse(task.isSuccess());
		assertEquals("loadError", task.getError().getId());
	}
}
