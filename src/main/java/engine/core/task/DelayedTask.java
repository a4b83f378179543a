/*
 * A CompositeTask whose start arms a Timer; on the timer's tick, the timer is disposed and the
 * wrapped task is added as a child.
 */
package engine.core.task;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.time.Timer;

/**
 * Waits the delay (ms) after it starts, then runs the task and finishes with it.
 */
public class DelayedTask extends CompositeTask {
	private final long delay;
	private final AsyncTask task;
	private Timer timer;

	public DelayedTask(long delay, AsyncTask task) {
		this.delay = delay;
		this.task = task;
		setName("DelayedTask(" + delay + "), " + task.getName());
	}

	@Override
	protected void doStart() {
		timer = new Timer(delay, 1);
		timer.getOnTick().add(e -> {
			disposeTimer();
			add(task);
		});
		timer.start();
	}

	@Override
	protected void doCancel() {
		// Because the timer is disposed first, a cancel during the wait never adds the task.
		disposeTimer();
		super.doCancel();
	}

	private void disposeTimer() {
		if (timer != null) {
			timer.dispose();
			timer = null;
		}
	}
}
