/*
 * Drives frames by re-posting one Runnable on a Handler every 16 ms. Each tick measures the real
 * uptime since the last tick, adds it to the running time, posts the next frame and then
 * dispatches a "tick" event whose target is the ticker. Hiding removes the pending post, and
 * showing restarts from the current uptime, so hidden time never enters delta or getTime().
 */
package rs.lib.time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The stage's frame clock: ticks about 60 times a second on the looper of the thread that creates
 * it (the main looper when that thread has none), except while hidden. {@link #delta} is the time
 * since the last tick, {@link #getTime()} the ticking time so far, both in ms.
 */
public class Ticker {
	private static final long FRAME_MS = 16;

	public final Signal<Event> onTick = new Signal<>();
	public long delta;
	private long time;
	private long lastTick;
	private boolean hidden;
	private boolean disposed;
	private final Handler handler;
	/**
	 * A single Runnable instance, so removeCallbacks(frame) finds the pending post.
	 */
	private final Runnable frame = this::tick;

	public Ticker() {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		resume();
	}

	public long getTime() {
		return time;
	}

	public void setHidden(boolean hidden) {
		if (this.hidden == hidden || disposed) {
			return;
		}
		this.hidden = hidden;
		// The timer queue pauses along with the ticker, so its delays wait too.
		if (timerQueue != null) timerQueue.setPlay(!hidden);
		if (hidden) {
			handler.removeCallbacks(frame);
		} else {
			resume();
		}
	}

	public void dispose() {
		disposed = true;
		handler.removeCallbacks(frame);
		onTick.removeAll();
	}

	private void resume() {
		// Restarting from the current uptime leaves hidden time out: the first tick after resume
		// measures about 16 ms, not the hidden span.
		lastTick = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MS);
	}

	private void tick() {
		long now = SystemClock.uptimeMillis();
		delta = now - lastTick;
		lastTick = now;
		time += delta;
		// The next frame is posted before dispatch, so a listener that hides or disposes the
		// ticker during this tick cancels that frame.
		handler.postDelayed(frame, FRAME_MS);
		Event e = new Event("tick");
		e.target = this;
		onTick.dispatch(e);
	}

	private TimerQueue timerQueue;

	/** Delayed events on the frame clock: they wait while the ticker is hidden. */
	public TimerQueue getTimerQueue() {
		if (timerQueue == null) {
			timerQueue = new TimerQueue();
			// A queue made while the ticker is hidden starts paused.
			timerQueue.setPlay(!hidden);
		}
		return timerQueue;
	}

	/** The frame signal (onTick). */
	public Signal<Event> getTickSignal() {
		return onTick;
	}
}
