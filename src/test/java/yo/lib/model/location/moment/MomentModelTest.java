/*
 * Tests the moment model, which combines a Location's selected place, its loaded weather and a
 * chosen moment into weather, astronomy and day data. It reports what changed through
 * MomentModelDelta events. The first test loads weather from the stub server, then moves the
 * moment into a forecast interval and past the forecast's end. The second checks sunrise, sunset
 * and night for a fixed summer day.
 */
package yo.lib.model.location.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.twilight.SunMoonStateComputer;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.weather.WeatherInterval;
import yo.stub.LocationInfoServer;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MomentModelTest {
	@Test
	public void followsTheLocationsWeatherLiveAndTheForecastAtAChosenTime() throws Exception {
		LocationInfo info = new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"2988507\",\"name\":\"Paris\",\"path\":\"Paris, France\",\"latitude\":\"48.85\",\"longitude\":\"2.35\",\"e_time_zone\":\"+01:00\",\"e_digest\":\"" + LocationInfoServer.digest("2988507") + "\"}"))));
		LocationInfoCollection.geti().put(info);
		StubServer server = StubServer.start();
		try {
			Location location = new Location(new LocationManager(), "test");
			MomentModel model = new MomentModel(location, "test");
			List<MomentModelDelta> deltas = new ArrayList<>();
			// Each change event carries a MomentModelDelta; the tests read the latest one to see
			// which parts changed (location, weather, moment, astro).
			model.onChange.add(e -> deltas.add((MomentModelDelta) ((DataEvent) e).data));

			// Selecting the place switches the model's location and sets the moment's time zone
			// from "+01:00"; no weather is loaded yet.
			location.select("2988507", null);
			assertEquals(1f, model.moment.getTimeZone(), 0f);
			assertTrue(deltas.get(deltas.size() - 1).location.switched);
			assertFalse(model.weather.have);

			location.weather.loadWeather(false);
			// Polls for up to 10 s until both current weather and forecast are loaded, idling the
			// main looper so the load callbacks run.
			long end = System.currentTimeMillis() + 10000;
			while ((!location.weather.current.have() || !location.weather.forecast.have()) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// live: the current weather
			assertTrue(model.weather.have);
			assertEquals(location.weather.current.weather.temperature.getValue(), model.weather.temperature.getValue(), 0.01f);
			assertTrue(deltas.get(deltas.size() - 1).weather);

			// a chosen time: the forecast interval holding it, with the sun at that time
			WeatherInterval interval = location.weather.forecast.getForecastIntervals().get(5);
			// Half an hour past the start of the sixth interval lies inside it. The moment takes
			// local time, so the +1 h offset is added to the GMT value.
			long gmt = interval.getStart() + TimeUtil.HOUR / 2;
			model.moment.setLocalTimeMs(gmt + TimeUtil.getTimeZoneOffset(1f));
			model.apply();
			MomentModelDelta last = deltas.get(deltas.size() - 1);
			assertTrue(last.moment && last.weather && last.astro);
			assertEquals(interval.getWeather().temperature.getValue(), model.weather.temperature.getValue(), 0.01f);
			SunMoonStateComputer computer = new SunMoonStateComputer();
			computer.setTime(gmt);
			// The expected sun elevation is computed separately for the same GMT and the place's
			// earth position; night means an elevation below NIGHT_SUN_ELEVATION.
			double elevation = computer.computeSunPoint(info.getEarthPosition()).elevation;
			assertEquals(elevation, model.astro.sunMoonState.sunPosition.elevation, 1e-6);
			assertEquals(elevation < Location.NIGHT_SUN_ELEVATION, model.isNight());
			assertEquals(location.isNightAtGmt(gmt), model.isNight());

			// past the forecast's end: no weather
			long after = location.weather.forecast.getLongTermGmtRange().end + TimeUtil.DAY;
			model.moment.setLocalTimeMs(after + TimeUtil.getTimeZoneOffset(1f));
			model.apply();
			assertFalse(model.weather.have);
			model.dispose();
			location.dispose();
		} finally {
			server.stop();
		}
	}

	@Test
	public void theDayKnowsItsSunriseAndSunsetAndNightFollowsTheSun() {
		LocationInfo info = new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"2643743\",\"name\":\"London\",\"path\":\"London, UK\",\"latitude\":\"51.5\",\"longitude\":\"-0.12\",\"e_time_zone\":\"+00:00\"}"))));
		LocationInfoCollection.geti().put(info);
		Location location = new Location(new LocationManager(), "test");
		location.select("2643743", null);
		MomentModel model = new MomentModel(location, "test");
		// 21 June 2024 in London (UTC): sunrise about 03:43, sunset about 20:21, local times of day
		long day = TimeUtil.makeDate(2024, 6, 21);
		// Local noon on the day, well between sunrise and sunset.
		model.moment.setLocalTimeMs(day + 12 * TimeUtil.HOUR);
		model.apply();
		long rise = model.day.getSunRiseSetTime().getRiseTime();
		long set = model.day.getSunRiseSetTime().getSetTime();
		assertEquals(3 * TimeUtil.HOUR + 43 * TimeUtil.MINUTE, rise, 5 * TimeUtil.MINUTE);
		assertEquals(20 * TimeUtil.HOUR + 21 * TimeUtil.MINUTE, set, 5 * TimeUtil.MINUTE);
		assertFalse(model.isNight());
		// day + set is the local sunset moment; ten minutes later the model must report night.
		model.moment.setLocalTimeMs(day + set + 10 * TimeUtil.MINUTE);
		model.apply();
		assertTrue(model.isNight());
	}
}
