/*
 * Tests the weather manager and its cache. A load task downloads into the cache and fills the
 * location's server info with provider and station. A fresh cached record skips the next download,
 * and a failure is kept on the record. Purge drops records by age and request type, and an updated
 * record is written to a cache file. The later tests put records straight into a cache and idle
 * the main looper so the deferred purge and save run.
 */
package yo.lib.model.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.weather.cache.CurrentWeatherRecord;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.lib.model.weather.cache.WeatherCacheRecordLoadTask;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
	/**
	 * Builds a request with the prefixed id "gn:2643743", sets its client item, starts the load
	 * and blocks until it is finished.
	 */
	private static WeatherLoadTask load(String requestId) throws InterruptedException {
		WeatherRequest request = new WeatherRequest("gn:2643743", requestId);
		request.clientItem = "test";
		WeatherLoadTask task = new WeatherLoadTask(request);
		task.start();
		WeatherDownloadTest.runUntilFinished(task);
		return task;
	}

	@Test
	public void loadsTheWeatherOfALocationIntoTheCacheThenReadsItFromThere() throws Exception {
		LocationInfo info = new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"2643743\",\"name\":\"London\",\"path\":\"London, UK\",\"latitude\":\"51.5\",\"longitude\":\"-0.12\",\"e_time_zone\":\"+00:00\"}"))));
		LocationInfoCollection.geti().put(info);
		StubServer server = StubServer.start();
		WeatherManager manager = WeatherManager.geti();
		int[] launched = new int[1];
		manager.onWeatherTaskLaunch.add(e -> launched[0]++);

		WeatherLoadTask first = load("current");
		assertTrue(String.valueOf(first.getError()), first.isSuccess());
		assertEquals(1, launched[0]);
		// A lookup with the bare id still finds the record that the "gn:"-prefixed request stored.
		WeatherCacheRecord record = manager.cache.getRecord(new WeatherRequest("2643743", "current"), false);
		assertTrue(record instanceof CurrentWeatherRecord);
		assertTrue(record.isUpdated());
		assertNull(record.error);
		// the server's provider and station reach the location info
		assertEquals("stub", info.getServerInfo().getProviderId("current"));
		assertNotNull(info.getServerInfo().getStationInfo());

		// fresh in the cache: no second download
		WeatherLoadTask second = load("current");
		assertTrue(second.isSuccess());
		// launched stays at 1 because the updated record is served from the cache, and the very
		// same record object is kept.
		assertEquals(1, launched[0]);
		assertSame(record, manager.cache.getRecord(new WeatherRequest("2643743", "current"), false));

		// with the server gone the error is reported and kept on the record
		server.stop();
		WeatherLoadTask failed = load("forecast");
		assertFalse(failed.isSuccess());
		assertEquals("loadError", failed.getError().getId());
		WeatherCacheRecord failedRecord = manager.cache.getRecord(new WeatherRequest("2643743", "forecast"), false);
		assertEquals("loadError", failedRecord.error.getId());
		// Once the failed task has finished, the manager no longer lists it.
		assertNull(manager.findWeatherTask("2643743", "forecast", null));
	}

	@Test
	public void purgeDropsCurrentWeatherAfterADayAndForecastsAfterFiveDays() {
		WeatherCache cache = new WeatherCache();
		long now = TimeUtil.now();
		// The four records are aged 2 days (current), 1 hour (current), 2 days (forecast) and 6
		// days (forecast). Current weather is kept up to a day and forecasts up to five, so only
		// the first and last are purged.
		put(cache, "1", "current", now - 2 * TimeUtil.DAY);
		put(cache, "2", "current", now - TimeUtil.HOUR);
		put(cache, "1", "forecast", now - 2 * TimeUtil.DAY);
		put(cache, "2", "forecast", now - 6 * TimeUtil.DAY);
		// The purge does not run inside putRecord; idling the main looper runs it before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cache.getRecord(new WeatherRequest("1", "current"), false));
		assertNotNull(cache.getRecord(new WeatherRequest("2", "current"), false));
		assertNotNull(cache.getRecord(new WeatherRequest("1", "forecast"), false));
		assertNull(cache.getRecord(new WeatherRequest("2", "forecast"), false));
	}

	@Test
	public void savesAnUpdatedRecordWhereALaterStartReadsItFrom() throws Exception {
		WeatherCache cache = new WeatherCache();
		put(cache, "2643743", "current", TimeUtil.now());
		WeatherCacheRecord record = cache.getRecord(new WeatherRequest("2643743", "current"), false);
		// The file name is built from the location, request and provider ids inside the cache
		// directory. The write comes later, so the loop idles the looper 50 ms at a time for up to
		// 100 rounds.
		File file = new File(WeatherCache.getCacheDir(RuntimeEnvironment.getApplication()), WeatherCache.createCacheFileName(record.getLocationId(), record.getRequestId(), record.getProviderId()));
		for (int i = 0; i < 100 && !file.isFile(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		assertTrue(file.isFile());
	}

	/**
	 * Builds the record type the load task would use for the request and sets only its download
	 * time, which is all the age-based purge looks at.
	 */
	private static void put(WeatherCache cache, String locationId, String requestId, long downloadTime) {
		WeatherRequest request = new WeatherRequest(locationId, requestId);
		WeatherCacheRecord record = WeatherCacheRecordLoadTask.buildCacheRecord(request);
		record.setDownloadTime(downloadTime);
		cache.putRecord(request, record, true, false);
	}
}
