package app.render.task;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask2;
import rs.lib.mp.time.Timer;

/**
 * Runs a task with a time limit. When the task ends first, this one ends as it did. Past the
 * limit the task is cancelled and this one ends with a "timeout" error; with finishOnTimeout it
 * ends well instead and the task runs on.
 */
public class TimedTask extends AsyncTask2 {
	public boolean finishOnTimeout;
	private final long timeoutMs;
	private final AsyncTask2 task;
	private Timer timer;

	private final EventListener<Event> onTaskFinish = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			stopTimer();
			if (task.getError() != null) {
				errorFinish(task.getError());
			} else if (task.isCancelled()) {
				cancel();
			} else {
				done();
			}
		}
	};

	private final EventListener<Event> onTimeout = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			stopTimer();
			task.onFinishSignal.remove(onTaskFinish);
			if (finishOnTimeout) {
				done();
				return;
			}
			task.cancel();
			errorFinish(new RsError("timeout", "TimedTask, " + task + " took longer than " + timeoutMs + " ms"));
		}
	};

	public TimedTask(long timeoutMs, AsyncTask2 task) {
		this.timeoutMs = timeoutMs;
		this.task = task;
	}

	@Override
	protected void doStart() {
		task.onFinishSignal.add(onTaskFinish);
		timer = new Timer(timeoutMs, 1);
		timer.getOnTick().add(onTimeout);
		timer.start();
		if (!task.isStarted()) {
			task.start();
		} else if (task.isFinished()) {
			task.onFinishSignal.remove(onTaskFinish);
			onTaskFinish.onEvent(null);
		}
	}

	@Override
	protected void doCancel() {
		stopTimer();
		task.onFinishSignal.remove(onTaskFinish);
		task.cancel();
	}

	private void stopTimer() {
		if (timer == null) return;
		timer.getOnTick().remove(onTimeout);
		timer.dispose();
		timer = null;
	}
}
