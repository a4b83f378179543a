/*
 * Runs the random landscape download worker through WorkManager with the AppRun server rule. It
 * checks that the worker hands the random landscape a next id that is not in the history and whose
 * file is on disk. It then calls pickNext on a two-group showcase built here. Under the free
 * licence a premium group offers only its first landscape, and excluded urls are skipped.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.AppRun;
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.Showcase;
import yo.lib.model.server.LandscapeServer;

@RunWith(RobolectricTestRunner.class)
public class RandomLandscapeDownloadTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	@Test
	public void theWorkerDownloadsAShowcaseLandscapeOutsideTheHistoryAndHandsItOverAndItsChoiceSkipsTheHistoryAndTheLocked() throws Exception {
		RandomLandscape random = Host.geti().getRandomLandscapeController().getRandomLandscape();
		// Robolectric's network is never validated: the request goes without its network constraint.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker.class).build();
		WorkManager.getInstance(RuntimeEnvironment.getApplication()).enqueue(request);
		WorkInfo info = null;
		// Polls the work's state up to 3000 times, advancing the looper 10 ms each time, until the
		// work finishes.
		for (int i = 0; i < 3000 && (info == null || !info.getState().isFinished()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
			info = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfoById(request.getId()).get();
		}
		assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
		// Runs what the worker posted to the main thread, so the handover is done before the next
		// id is read.
		shadowOf(Looper.getMainLooper()).idle();
		String next = random.getNextId();
		// The next id is a photo landscape url: it starts with the url built for an empty id.
		assertTrue(next, next.startsWith(LandscapeServer.resolvePhotoLandscapeUrl("")));
		assertFalse(random.getHistory().contains(next));
		String shortId = LandscapeServer.getShortId(next);
		// The downloaded landscape is stored under landscape/ by its short id.
		assertTrue(LandscapeServer.resolveFile("landscape/" + shortId).isFile());

		// the choice skips the history and what the free licence keeps locked
		Showcase showcase = showcase();
		// free: a premium group opens only its first landscape
		Set<String> excluded = new HashSet<>(Arrays.asList(url(101), url(102), url(201)));
		assertEquals(url(103), DownloadRandomLandscapeWorker.pickNext(showcase, excluded));
		excluded.add(url(103));
		// With every open landscape excluded, pickNext returns null.
		assertNull(DownloadRandomLandscapeWorker.pickNext(showcase, excluded));
	}

	private static Showcase showcase() {
		Showcase showcase = new Showcase();
		for (int g = 1; g <= 2; g++) {
			GroupEntity group = new GroupEntity();
			group.serverInfo = new ShowcaseGroupInfo();
			// Ids are the group times 100 plus the index: 101 to 103 in free group 1, 201 to 203
			// in premium group 2.
			group.serverInfo.isPremium = g == 2;
			group.serverInfo.landscapes = new java.util.ArrayList<>();
			for (int i = 1; i <= 3; i++) {
				ShowcaseLandscapeInfo landscape = new ShowcaseLandscapeInfo();
				landscape.id = g * 100 + i;
				group.serverInfo.landscapes.add(landscape);
			}
			showcase.groups.add(group);
		}
		return showcase;
	}

	private static String url(int id) {
		return LandscapeServer.resolvePhotoLandscapeUrl(Integer.toString(id));
	}
}
