/*
 * Base for animations that keep a listener list and report start, end and cancel through the
 * dispatch methods, while subclasses implement start, cancel, end and isRunning. Every change
 * replaces the list with a new copy. A listener that adds or removes listeners during a dispatch
 * therefore leaves the running loop alone, since the loop keeps iterating the old list.
 */
package rs.lib.animator;

import java.util.ArrayList;

/**
 * An animation that runs over time and tells its listeners when it starts, ends or is cancelled.
 * A cancel is followed by an end.
 */
public abstract class Animator {
	public interface Listener {
		default void onAnimationStart(Animator animation) {
		}

		default void onAnimationEnd(Animator animation) {
		}

		default void onAnimationCancel(Animator animation) {
		}

		default void onAnimationRepeat(Animator animation) {
		}

		default void onAnimationPause(Animator animation) {
		}

		default void onAnimationResume(Animator animation) {
		}
	}

	private ArrayList<Listener> listeners = new ArrayList<>();

	public void addListener(Listener listener) {
		// Duplicates, judged by equals, are ignored, so each listener hears an event once.
		if (!listeners.contains(listener)) {
			ArrayList<Listener> copy = new ArrayList<>(listeners);
			copy.add(listener);
			listeners = copy;
		}
	}

	public void removeListener(Listener listener) {
		ArrayList<Listener> copy = new ArrayList<>(listeners);
		copy.remove(listener);
		listeners = copy;
	}

	public void removeAllListeners() {
		listeners = new ArrayList<>();
	}

	public abstract void start();

	public abstract void cancel();

	public abstract void end();

	public abstract boolean isRunning();

	protected void dispatchStart() {
		for (Listener l : listeners) {
			l.onAnimationStart(this);
		}
	}

	protected void dispatchEnd() {
		for (Listener l : listeners) {
			l.onAnimationEnd(this);
		}
	}

	protected void dispatchCancel() {
		for (Listener l : listeners) {
			l.onAnimationCancel(this);
		}
	}
}
