/*
 * doStart subscribes to the task's finish signal and starts a timer. Whichever fires first calls
 * release, which detaches both listeners, so the other one cannot finish this task a second time.
 */
package app.core.task;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.time.Timer;

/**
 * Waits for a task at most timeoutMs: finishes with the task (and its error), or when the time is
 * up, leaving the task running. Cancelling it cancels the task.
 */
public class TimeoutTask extends AsyncTask {
	private final long timeoutMs;
	private final AsyncTask task;
	private Timer timer;
	private final EventListener<Event> taskFinish = e -> onTaskFinish();
	private final EventListener<Event> timeout = e -> onTimeout();

	public TimeoutTask(long timeoutMs, AsyncTask task) {
		this.timeoutMs = timeoutMs;
		this.task = task;
	}

	@Override
	protected void doStart() {
		// A task that has already finished is reported at once, with no timer.
		if (task.isFinished()) {
			onTaskFinish();
			return;
		}
		task.onFinishSignal.add(taskFinish);
		timer = new Timer(timeoutMs, 1);
		timer.getOnTick().add(timeout);
		timer.start();
		// A task started elsewhere keeps running as it is; only an unstarted task is started here.
		if (!task.isStarted()) {
			task.start();
		}
	}

	@Override
	protected void doCancel() {
		release();
		if (task.isRunning()) {
			task.cancel();
		}
	}

	private void onTaskFinish() {
		release();
		// A finish that arrives after this task was cancelled or has already ended is dropped.
		if (!isRunning()) {
			return;
		}
		if (task.getError() != null) {
			errorFinish(task.getError());
		} else {
			done();
		}
	}

	private void onTimeout() {
		release();
		if (isRunning()) {
			done();
		}
	}

	private void release() {
		task.onFinishSignal.remove(taskFinish);
		if (timer != null) {
			timer.stop();
			timer.getOnTick().remove(timeout);
			timer = null;
		}
	}
}
