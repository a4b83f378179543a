/*
 * Drives Timer on the Robolectric main looper and advances virtual time with idleFor, so ticks
 * fire deterministically. A repeat count stops the timer after that many ticks, and a timer
 * without one ticks until stop(). reset clears the count and restarts the delay.
 */
package rs.lib.mp.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * The lambdas can increment an instance field. JUnit creates a new instance for each test, so
	 * the field starts at zero in each.
	 */
	private int ticks;

	@Test
	public void stopsAfterItsRepeatCountAndResetRestartsTheDelay() {
		Timer timer = new Timer(100, 3);
		timer.getOnTick().add(e -> ticks++);
		timer.start();
		// With a 100 ms delay, 250 ms covers the ticks at 100 and 200, which makes two.
		idle(250);
		assertEquals(2, ticks);
		assertTrue(timer.isRunning());
		idle(1000);
		assertEquals(3, ticks);
		assertFalse(timer.isRunning());

		// Reset while running: the count starts over and the next tick is a full delay away.
		ticks = 0;
		timer.reset();
		timer.start();
		idle(80);
		// Resetting at 80 ms restarts the delay, so 80 ms later (160 ms since start) no tick has
		// fired yet.
		timer.reset();
		idle(80);
		assertEquals(0, ticks);
		idle(1000);
		assertEquals(3, ticks);
		assertEquals(3, timer.getCurrentCount());
	}

	@Test
	public void repeatCountZeroTicksUntilStopped() {
		Timer timer = new Timer(100);
		timer.getOnTick().add(e -> {
			if (++ticks == 5) {
				timer.stop();
			}
		});
		timer.start();
		// 2000 ms would allow twenty ticks, but the listener stops the timer at the fifth.
		idle(2000);
		assertEquals(5, ticks);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
