/*
 * TimerQueue stamps due on add. run(false) means the event came due; run(true) means it was
 * removed or its queue was disposed.
 */
package rs.lib.time;

/**
 * Something a {@link TimerQueue} runs once its delay has passed, or cancels.
 */
public abstract class TimerEvent {
	public final long delay;
	long due;

	public TimerEvent(long delay) {
		this.delay = delay;
	}

	public abstract void run(boolean canceled);
}
