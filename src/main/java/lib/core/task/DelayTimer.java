/*
 * Adds up tick deltas and finishes once they reach delay; for example, 500 ms with 16 ms ticks
 * ends on the 32nd tick.
 */
package lib.core.task;

/**
 * An animation task that only waits: it finishes once its delay (ms) of playing ticks is over.
 */
public class DelayTimer extends AnimationTask {
	private long delay;
	private long elapsed;

	public DelayTimer(long delay) {
		this.delay = delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getDelay() {
		return delay;
	}

	@Override
	protected void doStart() {
		elapsed = 0;
		// A delay of 0 or less ends the task inside start, before any tick.
		if (delay <= 0) finish();
	}

	@Override
	protected void doTick(long timeDelta) {
		elapsed += timeDelta;
		if (elapsed >= delay) finish();
	}
}
