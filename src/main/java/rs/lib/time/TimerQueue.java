/*
 * Keeps a play clock, which is uptime that stands still while paused, and stamps each event with
 * its due time on that clock. One Runnable is posted for the earliest due event. When it fires,
 * every event now due runs, earliest first, and the post is renewed for the next one. Removing or
 * disposing runs an event with canceled true, and firing runs it with false.
 */
package rs.lib.time;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Runs each added event when its delay has passed, on the looper of the thread that creates the
 * queue (the main looper when that thread has none). Time stands still while the queue does not
 * play, so a paused event keeps the rest of its delay.
 */
public class TimerQueue {
	private final ArrayList<TimerEvent> events = new ArrayList<>();
	private final Handler handler;
	private final Runnable fire = this::fire;
	private boolean play = true;
	private long playedTime;
	/**
	 * playedTime counts the ms played up to playStart; while playing, time() adds the uptime since
	 * playStart.
	 */
	private long playStart = SystemClock.uptimeMillis();

	public TimerQueue() {
		Looper looper = Looper.myLooper();
		handler = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	public void add(TimerEvent event) {
		// Due time is on the play clock. With time() at 4500 and a delay of 1000, due is 5500. If
		// the queue pauses at 5000, the event fires 500 ms of real time after resume, however long
		// the pause.
		event.due = time() + event.delay;
		events.add(event);
		schedule();
	}

	/** Takes the event off the queue and runs it as canceled. */
	public void remove(TimerEvent event) {
		// Only an event still queued is run as canceled, so removing it twice runs it once.
		if (events.remove(event)) {
			schedule();
			event.run(true);
		}
	}

	public void setPlay(boolean play) {
		if (this.play == play) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (play) {
			playStart = now;
		} else {
			// Pausing banks the played span, so time() stays frozen until play resumes.
			playedTime += now - playStart;
		}
		this.play = play;
		schedule();
	}

	/** Cancels every pending event. */
	public void dispose() {
		handler.removeCallbacks(fire);
		// The events are copied and cleared first, so an event added by a cancel run stays queued
		// instead of being iterated or canceled.
		ArrayList<TimerEvent> pending = new ArrayList<>(events);
		events.clear();
		for (TimerEvent event : pending) {
			event.run(true);
		}
	}

	private long time() {
		return play ? playedTime + SystemClock.uptimeMillis() - playStart : playedTime;
	}

	private void schedule() {
		handler.removeCallbacks(fire);
		// A paused queue posts nothing; setPlay(true) reschedules.
		if (!play || events.isEmpty()) {
			return;
		}
		long next = Long.MAX_VALUE;
		for (TimerEvent event : events) {
			next = Math.min(next, event.due);
		}
		// An overdue event gives a zero delay and fires on the next looper turn.
		handler.postDelayed(fire, Math.max(0, next - time()));
	}

	private void fire() {
		long now = time();
		TimerEvent first;
		while ((first = earliest()) != null && first.due <= now) {
			// Each event is taken off the queue before it runs, so its run can add or remove it
			// again.
			events.remove(first);
			first.run(false);
		}
		schedule();
	}

	private TimerEvent earliest() {
		TimerEvent first = null;
		for (TimerEvent event : events) {
			if (first == null || event.due < first.due) {
				first = event;
			}
		}
		return first;
	}

	/** Runs the events that are due now, without waiting for the looper. */
	public void validate() {
		fire();
	}
}
