/*
 * Robolectric tests of the Host model against a local StubServer. The Application, and with it the
 * Host, is built once per test, and Host.init is called again to act as a new process over the
 * same files and database. The server is shared in a static field: a test that stops it sets the
 * field to null, and later tests start a fresh one when they find it null. Waiting is done by
 * idling the main looper and sleeping in short steps against a wall-clock limit, so background
 * work can post its results back.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.download.DownloadsMonitor;
import yo.host.settings.HostModel;
import lib.core.json.JsonHelper;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.database.LocationInfoDao;
import yo.lib.model.location.database.LocationInfoEntity;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.repository.Options;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HostModelTest {
	private static StubServer server;

	// Runs before the Application (and the Host) is made, so the Host's first load reaches the stub.
	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * Polls for at most 10 s of real time, then fails if the task is still not finished.
	 */
	private static void runUntilFinished(AsyncTask task) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!task.isFinished() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("task did not finish", task.isFinished());
	}

	@Test
	public void homesWeatherComesFromTheServerIntoTheCacheAndTheErrorWhenTheServerIsGone() throws Exception {
		HostModel model = Host.geti().getModel();
		Location location = model.getLocation();
		assertEquals(LocationManager.HOME, location.getId());
		// Both the home's id and its resolved id are checked: one is the fixed home id, the other
		// the normalized default.
		assertEquals(LocationUtil.normalizeId(HostModel.DEFAULT_HOME_ID), location.getResolvedId());
		assertTrue(model.getMomentModel().astro.isLiveTracking());
		assertTrue(model.getLicense().isFree());

		waitForWeather(location);
		// The lookup is made with the raw default id; after a successful load, its cache record
		// holds no error.
		WeatherCacheRecord record = WeatherManager.geti().cache.getRecord(new WeatherRequest(HostModel.DEFAULT_HOME_ID, "current"), false);
		assertNull(record.error);
		assertTrue(model.getMomentModel().weather.have);

		// the server gone: home moves to a place not loaded yet, the location follows it and its
		// load fails; the task and the cache record hold the error, no current weather
		server.stop();
		// Clearing the field tells later tests to start a new server.
		server = null;
		model.getLocationManager().setFixedHomeId("5128581");
		model.getLocationManager().apply();
		// apply moves the home, and the same Location object now resolves to the new id with no
		// current weather.
		assertEquals(LocationUtil.normalizeId("5128581"), location.getResolvedId());
		assertFalse(location.weather.current.have());
		location.weather.loadWeather(false);
		WeatherLoadTask task = location.weather.getWeatherTask();
		runUntilFinished(task);
		assertFalse(task.isSuccess());
		assertEquals("loadError", task.getError().getId());
		// The failure is recorded on the forecast record of the new id too, so the cache keeps the
		// error alongside the task.
		assertEquals("loadError", WeatherManager.geti().cache.getRecord(new WeatherRequest("5128581", "forecast"), false).error.getId());
		assertFalse(location.weather.current.have());
	}

	@Test
	public void homesInfoComesFromTheServerAndTheOptionsAreSeededAndFollowTheLocations() throws Exception {
		if (server == null) {
			// The Host is initialized again so its model is rebuilt against the restarted stub.
			server = StubServer.start();
			Host.init(RuntimeEnvironment.getApplication());
		}
		LocationManager manager = Host.geti().getModel().getLocationManager();
		String homeId = LocationUtil.normalizeId(HostModel.DEFAULT_HOME_ID);
		long end = System.currentTimeMillis() + 10000;
		// A non-empty recent list shows that the options sync has run.
		while (manager.getRecentLocationIds().isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Place " + homeId, LocationInfoCollection.geti().get(homeId).getName());
		// the options sync seeds the demo locations and the recent and favourite lists
		assertEquals("Prague", LocationInfoCollection.geti().get("gn:3067696").getName());
		// The sync seeds six recent and six favourite locations.
		assertEquals(6, manager.getRecentLocationIds().size());
		assertEquals(6, manager.getFavoriteLocationIds().size());

		// a change of the locations is written into the options
		manager.getFavoriteLocationIds().remove("gn:3067696");
		manager.selectLocation("gn:5128581");
		manager.apply();
		JSONObject favorites = JsonHelper.getJsonObject(Options.getWrite().getJson(), "favoriteLocations");
		// After removing one favourite and applying, the written options hold five favourites, one
		// fewer than seeded.
		assertEquals(5, favorites.getJSONArray("location").length());
	}

	@Test
	public void aSecondStartReadsHomesWeatherFromTheDiskCacheWithTheServerGone() throws Exception {
		if (server == null) server = StubServer.start();
		Host.init(RuntimeEnvironment.getApplication());
		Location location = Host.geti().getModel().getLocation();
		waitForWeather(location);
		for (String requestId : new String[] {"current", "forecast"}) {
			WeatherCacheRecord record = WeatherManager.geti().cache.getRecord(new WeatherRequest(HostModel.DEFAULT_HOME_ID, requestId), false);
			File file = new File(WeatherCache.getCacheDir(RuntimeEnvironment.getApplication()), WeatherCache.createCacheFileName(record.getLocationId(), record.getRequestId(), record.getProviderId()));
			// Waits up to 200 rounds for each cache file to be written to disk, since the second
			// start must find them once the server is stopped.
			for (int i = 0; i < 200 && !file.isFile(); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		}
		server.stop();
		server = null;

		// a new process: a new App, WeatherManager and HostModel over the same files; home's info
		// comes from the location database
		Host.init(RuntimeEnvironment.getApplication());
		location = Host.geti().getModel().getLocation();
		waitForWeather(location);
		assertEquals("Place gn:2640729", LocationInfoCollection.geti().get(HostModel.DEFAULT_HOME_ID).getName());
		WeatherLoadTask task = location.weather.getWeatherTask();
		if (task != null) runUntilFinished(task);
		// The load task may be null when nothing was started; if one did run, it must succeed.
		assertTrue(task == null || task.isSuccess());
		assertNull(WeatherManager.geti().cache.getRecord(new WeatherRequest(HostModel.DEFAULT_HOME_ID, "current"), false).error);
	}

	@Test
	public void aFailedHomeInfoDownloadWaitsForItsRetryWhileTheNetworkStaysConnected() throws Exception {
		// the network is connected: the system's last connectivity broadcast is sticky; the server can't be reached
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A server URL that cannot be reached makes every download fail. The finally block
		// restores the stub's URL when a server exists.
		YoServer.geti().setServerUrl("http://127.0.0.1:1");
		try {
			idle(1000);
			// a new process that has not yet got home's info
			LocationInfoDao infos = OptionsDatabase.geti().locationInfoDao();
			List<String> ids = new ArrayList<>();
			for (LocationInfoEntity info : infos.getAll()) ids.add(info.locationId);
			// Deleting every stored location info forces the new start to download the home's
			// info.
			infos.deleteByIds(ids);
			int[] downloads = {0};
			// Counts only the downloads whose URL contains "/location".
			DownloadsMonitor.getDispatcher().add(e -> { if (e.getUrl().contains("/location")) downloads[0]++; });
			Host.init(RuntimeEnvironment.getApplication());
			idle(3000);
			// the first download only: the retry waits its 5 s (the looper's clock stands still)
			assertEquals(1, downloads[0]);
		} finally {
			if (server != null) YoServer.geti().setServerUrl(server.getUrl());
		}
	}

	private static void idle(long ms) throws InterruptedException {
		// Idles the main looper every 10 ms for the given real time. This runs only tasks already
		// due and does not move the looper's clock forward.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitForWeather(Location location) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Both current weather and forecast must arrive, within 10 s of real time.
		while ((!location.weather.current.have() || !location.weather.forecast.have()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(location.weather.current.have());
		assertTrue(location.weather.forecast.have());
	}
}
