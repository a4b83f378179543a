package rs.lib.mp.task;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Signal;

/**
 * A piece of work that starts once and finishes once: done, with an error, or cancelled. The
 * finish signal fires after doFinish, whatever the way it ended.
 */
public abstract class AsyncTask2 {
	public final Signal<TaskEvent> onStartSignal = new Signal<>();
	public final Signal<TaskEvent> onFinishSignal = new Signal<>();
	private String name;
	private boolean started;
	private boolean finished;
	private boolean cancelled;
	private RsError error;

	public final void start() {
		if (started) {
			throw new IllegalStateException("Task already started, " + this);
		}
		started = true;
		onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
		doStart();
	}

	protected void doStart() {
	}

	public final void done() {
		finish();
	}

	public final void errorFinish(RsError error) {
		this.error = error;
		finish();
	}

	public final void cancel() {
		if (finished) {
			return;
		}
		cancelled = true;
		doCancel();
		finish();
	}

	protected void doCancel() {
	}

	private void finish() {
		if (finished) {
			return;
		}
		finished = true;
		TaskEvent event = new TaskEvent(TaskEvent.FINISH, this);
		doFinish(event);
		onFinishSignal.dispatch(event);
	}

	protected void doFinish(TaskEvent event) {
	}

	public final boolean isStarted() {
		return started;
	}

	public final boolean isRunning() {
		return started && !finished;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final boolean isSuccess() {
		return finished && !cancelled && error == null;
	}

	public final RsError getError() {
		return error;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}
}
