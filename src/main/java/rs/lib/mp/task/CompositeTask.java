package rs.lib.mp.task;

import java.util.ArrayList;

import rs.lib.mp.event.EventListener;

/**
 * Runs its children side by side and finishes when the last of them does. The first child error
 * becomes its error; cancelling it cancels the children still running.
 */
public class CompositeTask extends AsyncTask2 {
	private final ArrayList<AsyncTask2> children = new ArrayList<>();
	private final EventListener<TaskEvent> childFinish = event -> onChildFinish(event.getTask());

	public void add(AsyncTask2 task) {
		children.add(task);
		task.onFinishSignal.add(childFinish);
		if (isRunning() && !task.isStarted()) {
			task.start();
		}
	}

	@Override
	protected void doStart() {
		for (AsyncTask2 child : new ArrayList<>(children)) {
			if (isFinished()) {
				return;
			}
			if (!child.isStarted()) {
				child.start();
			}
		}
		checkDone();
	}

	@Override
	protected void doCancel() {
		for (AsyncTask2 child : new ArrayList<>(children)) {
			child.onFinishSignal.remove(childFinish);
			child.cancel();
		}
	}

	private void onChildFinish(AsyncTask2 child) {
		if (isFinished()) {
			return;
		}
		if (child.getError() != null) {
			errorFinish(child.getError());
			return;
		}
		checkDone();
	}

	private void checkDone() {
		if (!isStarted() || isFinished()) {
			return;
		}
		for (AsyncTask2 child : children) {
			if (!child.isFinished()) {
				return;
			}
		}
		done();
	}
}
