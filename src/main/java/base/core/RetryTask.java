/*
 * Keeps at most one delayed call of the retry runnable queued on a Handler, with a longer wait
 * each time start is called. The handler is bound on the first start to that thread's looper, or
 * to the main looper when the thread has none, and every later attempt runs there. After dispose,
 * start does nothing and a queued call is removed.
 */
package base.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a retry after a delay that doubles with each attempt (5 s, 10 s, ... up to 5 min), on the
 * thread that starts it; reset() begins again from the first delay.
 */
public class RetryTask {
	private static final long FIRST_DELAY_MS = 5000L;
	private static final long MAX_DELAY_MS = 300000L;

	public String label;
	private final Runnable retry;
	/**
	 * One fixed Runnable instance, so removeCallbacks in cancel finds exactly what postDelayed
	 * queued.
	 */
	private final Runnable run = this::run;
	private Handler handler;
	private int attempts;
	private boolean scheduled;
	private boolean disposed;

	public RetryTask(Runnable retry) {
		this.retry = retry;
	}

	/** Schedules the next attempt, unless one is already waiting. */
	public void start() {
		if (disposed || scheduled) {
			return;
		}
		if (handler == null) {
			Looper looper = Looper.myLooper();
			handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		}
		// Attempts 0, 1, 2 give 5000, 10000, 20000 ms; attempt 6 shifts to 320000 and the cap
		// makes it 300000. Limiting the shift to 16 keeps the value far inside long range however
		// many attempts pile up.
		long delay = Math.min(MAX_DELAY_MS, FIRST_DELAY_MS << Math.min(attempts, 16));
		attempts++;
		scheduled = true;
		handler.postDelayed(run, delay);
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public void cancel() {
		if (!scheduled) {
			return;
		}
		scheduled = false;
		// scheduled only becomes true after start has made the handler, so it exists here.
		handler.removeCallbacks(run);
	}

	/** Cancels a waiting attempt and counts the attempts from zero again. */
	public void reset() {
		cancel();
		attempts = 0;
	}

	public void dispose() {
		reset();
		disposed = true;
	}

	private void run() {
		// Cleared before the retry runs, so the retry itself can call start to queue the next,
		// longer attempt.
		scheduled = false;
		if (!disposed) {
			retry.run();
		}
	}

	@Override
	public String toString() {
		return "[RetryTask] " + label + ", attempts=" + attempts;
	}
}
