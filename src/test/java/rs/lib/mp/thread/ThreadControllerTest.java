/*
 * Checks the two ThreadController instances held by App under Robolectric. The main controller
 * queues post() work on the main looper until the looper is idled, runs invoke() work at once, and
 * drops posted work after dispose. The background controller runs posted work on its own thread.
 * On that thread the App's main-thread test is false and its main-thread assertion throws.
 */
package rs.lib.mp.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.core.App;

@RunWith(RobolectricTestRunner.class)
public class ThreadControllerTest {
	@Test
	public void mainThreadRunsPostedWorkLaterAndInvokedWorkAtOnce() {
		ThreadController main = App.getInstance().mainThread;
		List<String> log = new ArrayList<>();
		main.post(() -> log.add("posted"));
		// invoke takes a Kotlin function returning Unit, so the Java lambda must return
		// Unit.INSTANCE.
		main.invoke(() -> {
			log.add("invoked");
			return kotlin.Unit.INSTANCE;
		});
		assertEquals(List.of("invoked"), log);
		// Here the main looper runs queued work only when idled, which is why the invoked entry is
		// logged before the posted one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("invoked", "posted"), log);

		main.dispose();
		// After dispose the post is dropped: idling adds nothing and the log stays at two entries.
		main.post(() -> log.add("after dispose"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, log.size());
	}

	@Test
	public void backgroundThreadRunsWorkOffTheMainThread() throws InterruptedException {
		App app = App.getInstance();
		ThreadController worker = app.backgroundThread;
		CountDownLatch done = new CountDownLatch(1);
		boolean[] seen = new boolean[3];
		worker.post(() -> {
			seen[0] = worker.isCurrentThread();
			seen[1] = app.isMainThread();
			try {
				app.assertMainThread();
			} catch (IllegalStateException e) {
				seen[2] = true;
			}
			done.countDown();
		});
		// The latch waits for the worker to finish its checks. The five-second bound makes a stuck
		// thread fail the test instead of hanging it.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(seen[0]);
		assertFalse(seen[1]);
		assertTrue(seen[2]);
		// Called from the test thread, checkThread must throw, because this is not the worker's
		// thread.
		try {
			worker.checkThread();
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
