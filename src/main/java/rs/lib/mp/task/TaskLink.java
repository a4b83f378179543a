/*
 * Mirrors another AsyncTask's outcome without owning it. doStart either settles the link at once
 * or listens on the target's finish signal, and finishAsTarget copies the target's error, cancel
 * or done.
 */
package rs.lib.mp.task;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Stands in a group for a task run elsewhere: finishes as its target finishes, without starting or
 * cancelling it.
 */
public class TaskLink extends AsyncTask {
	private final AsyncTask target;
	private final EventListener<Event> onTargetFinish = event -> finishAsTarget();

	public TaskLink(AsyncTask target) {
		this.target = target;
	}

	public AsyncTask getTarget() {
		return target;
	}

	@Override
	protected void doStart() {
		// A target that has already finished settles the link here, and no listener is added.
		if (target.isFinished()) {
			finishAsTarget();
		} else {
			target.onFinishSignal.add(onTargetFinish);
		}
	}

	@Override
	protected void doCancel() {
		target.onFinishSignal.remove(onTargetFinish);
	}

	private void finishAsTarget() {
		// The listener is detached on every path, so the link stops listening even when it is no
		// longer running.
		target.onFinishSignal.remove(onTargetFinish);
		if (!isRunning()) {
			return;
		}
		if (target.getError() != null) {
			errorFinish(target.getError());
		} else if (target.isCancelled()) {
			cancel();
		} else {
			done();
		}
	}
}
