/*
 * Keeps its children in insertion order with their canFail and successive flags, and listens to
 * every child's finish through one shared listener. launch walks the list from the front and
 * starts each child it may; onChildFinish then fails the composite, launches more children, or
 * finishes it through checkDone. In watcher mode launch does nothing, so children only join and
 * leave.
 */
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Runs its children and finishes when the last of them does. A child added as "successive" starts
 * only after every child added before it has finished; the others start at once. The first error of
 * a child that may not fail becomes its error and cancels the children still running; cancelling it
 * cancels them too.
 */
public class CompositeTask extends AsyncTask {
	public static final String SUCCESSIVE = "successive";
	private final ArrayList<Child> children = new ArrayList<>();
	/**
	 * One listener object serves all children: Signal matches by identity, so the listener can be
	 * removed again, and adding it twice is ignored.
	 */
	private final EventListener<Event> childFinish = event -> onChildFinish(((TaskEvent) event).getTask());

	public void add(AsyncTask task) {
		add(task, false, null);
	}

	public void add(AsyncTask task, boolean canFail) {
		add(task, canFail, null);
	}

	public void add(AsyncTask task, boolean canFail, String mode) {
		children.add(new Child(task, canFail, SUCCESSIVE.equals(mode)));
		task.onFinishSignal.add(childFinish);
		// A watcher that is idle, whether finished or never started, resets and starts itself when
		// a new child joins.
		if (watcher && !isRunning()) {
			reset();
			start();
		}
		// A child added to a running composite starts at once, unless it is successive and an
		// earlier child has not finished.
		if (isRunning()) {
			launch();
		}
	}

	/**
	 * Takes a child out; it is no longer waited for.
	 */
	public void remove(AsyncTask task) {
		task.onFinishSignal.remove(childFinish);
		children.removeIf(child -> child.task == task);
	}

	public List<AsyncTask> getChildren() {
		ArrayList<AsyncTask> tasks = new ArrayList<>(children.size());
		for (Child child : children) {
			tasks.add(child.task);
		}
		return tasks;
	}

	@Override
	protected void doStart() {
		launch();
		// checkDone here finishes a composite at once when it has no children or all of them are
		// already done.
		checkDone();
	}

	@Override
	protected void doCancel() {
		cancelChildren();
	}

	@Override
	protected void doRetry(boolean flag) {
		for (Child child : new ArrayList<>(children)) {
			child.task.onFinishSignal.add(childFinish);
			// Failed children are retried and cancelled ones are reset; children that succeeded
			// keep their state and do not run again.
			if (child.task.getError() != null) {
				child.task.retry(flag);
			} else if (child.cancelled) {
				child.cancelled = false;
				child.task.reset();
			}
		}
		launch();
		checkDone();
	}

	private void launch() {
		boolean allBeforeFinished = true;
		// Walks a copy because a child's start can run callbacks that add or remove children;
		// isRunning is checked on each turn because a failing child can finish the composite
		// partway through the loop.
		for (Child child : new ArrayList<>(children)) {
			if (!isRunning() || watcher) {
				return;
			}
			if (!child.task.isStarted()) {
				if (child.successive && !allBeforeFinished) {
					// This is return, not continue: with A running, B successive and C plain,
					// neither B nor C starts until A finishes.
					return;
				}
				child.task.start();
			}
			allBeforeFinished &= child.task.isFinished();
		}
	}

	private void cancelChildren() {
		for (Child child : new ArrayList<>(children)) {
			// The listener is removed first, so the cancellations below do not come back into
			// onChildFinish; doRetry adds it again.
			child.task.onFinishSignal.remove(childFinish);
			if (child.task.isRunning()) {
				// The mark lets doRetry reset these children, so that launch starts them once
				// more.
				child.cancelled = true;
				child.task.cancel();
			}
		}
	}

	private void onChildFinish(AsyncTask task) {
		if (watcher) {
			remove(task);
			if (task.getError() != null) {
				onErrorSignal.dispatch(new TaskEvent(TaskEvent.ERROR, task));
			}
			checkDone();
			return;
		}
		if (!isRunning()) {
			return;
		}
		// An error from a canFail child is treated like a normal finish, and launching continues.
		if (task.getError() != null && !find(task).canFail) {
			cancelChildren();
			errorFinish(task.getError());
			return;
		}
		launch();
		checkDone();
	}

	private Child find(AsyncTask task) {
		for (Child child : children) {
			if (child.task == task) {
				return child;
			}
		}
		throw new IllegalStateException("Not a child, " + task);
	}

	private void checkDone() {
		// Children that finish while the task initializes do not finish it: more may be added.
		if (!isRunning() || !isInitialized()) {
			return;
		}
		for (Child child : children) {
			if (!child.task.isFinished()) {
				return;
			}
		}
		done();
	}

	private boolean watcher;

	/**
	 * A watcher takes children over time, started by their owners: it starts when one joins it
	 * while not running, drops each as it finishes and finishes when none remain. A child's error is
	 * told through onErrorSignal with the child's own event instead of failing the composite.
	 */
	public void setWatcher(boolean value) {
		watcher = value;
	}

	private static final class Child {
		final AsyncTask task;
		final boolean canFail;
		final boolean successive;
		boolean cancelled;

		Child(AsyncTask task, boolean canFail, boolean successive) {
			this.task = task;
			this.canFail = canFail;
			this.successive = successive;
		}
	}
}
