/*
 * Waits until start to build an inner AsyncTask from the factory, and builds it on the given
 * ThreadController's thread. This task then ends the same way the inner task ends: with its error,
 * cancelled, or done.
 */
package rs.lib.mp.task;

import java.util.function.Supplier;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.thread.ThreadController;

/**
 * Builds its task only when it starts, on the given thread, then runs it and ends as it ends.
 */
public class LazyTask extends AsyncTask {
	private final ThreadController threadController;
	private final Supplier<? extends AsyncTask> factory;
	private AsyncTask task;
	/**
	 * The error is checked before the cancel flag, so an inner task that has both ends this task
	 * with the error.
	 */
	private final EventListener<Event> onTaskFinish = event -> {
		if (!isRunning()) {
			return;
		}
		if (task.getError() != null) {
			errorFinish(task.getError());
		} else if (task.isCancelled()) {
			cancel();
		} else {
			done();
		}
	};

	public LazyTask(ThreadController threadController, Supplier<? extends AsyncTask> factory) {
		this.threadController = threadController;
		this.factory = factory;
	}

	@Override
	protected void doStart() {
		threadController.post(() -> {
			// A cancel that arrives before this posted block runs leaves task null and the factory
			// uncalled.
			if (!isRunning()) {
				return;
			}
			task = factory.get();
			task.onFinishSignal.add(onTaskFinish);
			task.start();
		});
	}

	@Override
	protected void doCancel() {
		if (task != null && task.isRunning()) {
			// The listener is removed before cancelling, so the inner task's cancel does not call
			// back into cancel() here.
			task.onFinishSignal.remove(onTaskFinish);
			task.cancel();
		}
	}

	/**
	 * Null until the posted block has run on the controller's thread.
	 */
	public AsyncTask getTask() {
		return task;
	}
}
