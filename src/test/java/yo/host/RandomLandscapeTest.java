/*
 * Tests the random landscape controller. A ready next landscape waits until the current one is
 * seen and the following local midnight has passed. It then switches, updates the history and a
 * counter, and enqueues the next download. The state lives in the options under
 * locationManager/random, so a second controller started over them reads back the same current,
 * next, counter and history. A location's landscape id comes from the user's choice, the server's
 * list or the village default, with #global following the geo location and #random resolving to
 * the current random landscape. Time moves through TimeUtil's GMT correction and Robolectric's
 * looper clock.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import kotlinx.serialization.json.JsonElementKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.AppRun;
import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import rs.lib.mp.time.TimeUtil;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.repository.Options;
import yo.lib.model.server.LandscapeServer;

@RunWith(RobolectricTestRunner.class)
public class RandomLandscapeTest {
	/** home's info loads (offline, its download retries through the hours the test idles) */
	@ClassRule
	public static final TestRule server = AppRun.server();
	/**
	 * Milliseconds in a day, used to find local midnight and to step the clock a day at a time.
	 */
	private static final long DAY = 86400000L;

	// The options outlive a test: each starts with no random landscape state.
	@Before
	public void clearState() {
		// Removes the whole locationManager branch, so the random state under it goes too.
		JsonHelper.remove(Options.getWrite().getJson(), "locationManager");
	}

	@After
	public void resetClock() {
		// Undoes the clock shifts a test made, so later tests see the real time.
		TimeUtil.setGmtCorrection(0);
	}

	// As the Host makes it: created, loaded from the options, started.
	private static RandomLandscapeController startController() throws Exception {
		RandomLandscapeController controller = new RandomLandscapeController();
		controller.loadFromOptions();
		controller.start();
		return controller;
	}

	private static JSONObject savedState() {
		// The random state as saved in the options, read back to check what was persisted.
		return JsonHelper.getJson(Options.getRead().getJson(), "locationManager/random", false);
	}

	private static List<WorkInfo> downloadWork() throws Exception {
		// The unique work name the download is enqueued under; the tests expect at most one entry
		// under it.
		return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("random_landscape_download").get();
	}

	@Test
	public void theNextLandscapeWaitsForTheCurrentToBeSeenAndForLocalMidnightThenADownloadIsScheduled() throws Exception {
		RandomLandscape random = startController().getRandomLandscape();
		String first = random.getCurrentId();
		int[] switches = {0};
		random.onSwitched.add(e -> switches[0]++);

		// not seen yet: the ready landscape only waits, and is kept in the options
		random.onNextReady("L1");
		assertEquals(first, random.getCurrentId());
		assertEquals("L1", JsonHelper.getString(JsonHelper.getObject(savedState(), "next"), "id"));

		// seen: the switch is set at the next local midnight
		long midnight = (TimeUtil.localNow() / DAY + 1) * DAY;
		// seeCurrent returns the id it marked seen; the current landscape stays until the switch
		// time.
		assertEquals(first, random.seeCurrent());
		assertEquals(TimeUtil.format(midnight), JsonHelper.getString(savedState(), "switchLocalTime"));
		assertEquals(first, random.getCurrentId());

		// the timer fires at the switch time: L1 becomes current, unseen, and the next download is
		// enqueued within two hours
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(midnight - TimeUtil.localNow() + 1000));
		assertEquals("L1", random.getCurrentId());
		assertFalse(random.getCurrentSeen());
		assertNull(random.getNextId());
		assertEquals(1, switches[0]);
		// The counter counts switches, and the history holds the landscape that was replaced.
		assertEquals(1, random.getCounter());
		assertEquals(Arrays.asList(first), random.getHistory());
		List<WorkInfo> work = downloadWork();
		assertEquals(1, work.size());
		assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
		String id = work.get(0).getId().toString();
		// The work spec's initial delay is read from WorkManager's database on a separate thread,
		// off the main looper.
		long delay = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
			.getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay).get();
		assertTrue(delay >= 0 && delay <= 7200000L);

		// seen with no next: the download is enqueued again, replacing the one waiting
		random.seeCurrent();
		List<WorkInfo> again = downloadWork();
		assertEquals(1, again.size());
		// A new id means the waiting request was replaced under the unique name, not kept.
		assertFalse(again.get(0).getId().equals(work.get(0).getId()));
	}

	@Test
	public void pastTheSwitchTimeAReadyLandscapeSwitchesAtOnceTheHistoryKeepsTheLastSevenAndTheOptionsKeepAll() throws Exception {
		RandomLandscapeController controller = startController();
		RandomLandscape random = controller.getRandomLandscape();
		// L3 comes twice, so the history must move it rather than hold a duplicate.
		String[] next = {"L1", "L2", "L3", "L4", "L5", "L6", "L7", "L8", "L3", "L9"};
		for (int i = 0; i < next.length; i++) {
			// Each round sees the current, moves the clock a whole day ahead past the switch time,
			// and the ready landscape then switches at once.
			random.seeCurrent();
			TimeUtil.setGmtCorrection((i + 1) * DAY);
			random.onNextReady(next[i]);
			assertEquals(next[i], random.getCurrentId());
		}
		// unique, the latest last, the oldest dropped beyond seven; L3 seen again moved to the end
		assertEquals(Arrays.asList("L2", "L4", "L5", "L6", "L7", "L8", "L3"), random.getHistory());
		// Ten switches, one a round, L3's second time included.
		assertEquals(10, random.getCounter());
		assertFalse(random.getCurrentSeen());

		// an unseen current is never replaced, however late
		TimeUtil.setGmtCorrection(30 * DAY);
		// L9 has not been seen, so L10 is only kept as next.
		random.onNextReady("L10");
		assertEquals("L9", random.getCurrentId());

		// A new controller over the same options, as at the next start, reads back the whole
		// state.
		RandomLandscape read = startController().getRandomLandscape();
		assertEquals("L9", read.getCurrentId());
		assertEquals("L10", read.getNextId());
		assertEquals(10, read.getCounter());
		assertEquals(random.getHistory(), read.getHistory());
		assertEquals("L9", controller.resolveLandscapeId("#random"));
	}

	@Test
	public void aLocationsLandscapeIsTheUsersChoiceElseTheServersElseTheVillageAndGlobalFollowsTheGeoLocation() throws Exception {
		// Location 7, whose server info lists one landscape, abc.
		LocationInfo info = new LocationInfo(new ServerLocationInfo(JsonElementKt.getJsonObject(JsonUtils.parse(
			"{\"id\":\"7\",\"name\":\"Town\",\"path\":\"Town, Land\",\"latitude\":\"50\",\"longitude\":\"1\",\"e_time_zone\":\"+00:00\",\"landscapes\":{\"l\":[{\"id\":\"abc\",\"geoname_id\":\"7\"}]}}"))));
		LocationInfoCollection.geti().put(info);
		RandomLandscapeController controller = startController();
		LocationManager locationManager = Host.geti().getModel().getLocationManager();

		// An id with no stored info falls back to the village landscape.
		assertEquals("com.yowindow.village", controller.findLandscapeId("99"));
		// With no user choice, the server's landscape for 7 is used, as a photo landscape url.
		assertEquals(LandscapeServer.resolvePhotoLandscapeUrl("abc"), controller.findLandscapeId("7"));

		info.setLandscapeId("#global");
		locationManager.getGeoLocationInfo().setLandscape("com.yowindow.seaside");
		// #global takes the geo location's landscape only while geo location is enabled; otherwise
		// it falls back to the village.
		assertEquals("com.yowindow.village", controller.findLandscapeId("7"));
		locationManager.setGeoLocationEnabled(true);
		assertEquals("com.yowindow.seaside", controller.findLandscapeId("7"));

		info.setLandscapeId("#random");
		// findLandscapeId keeps #random as it is; resolveLocationLandscapeId turns it into the
		// current random id.
		assertEquals("#random", controller.findLandscapeId("7"));
		assertEquals(controller.getRandomLandscape().getCurrentId(), controller.resolveLocationLandscapeId("7"));
	}
}
