/*
 * Holds the scene's current load task and announces each new one through onTaskStart; it never
 * starts the task itself.
 */
package kit.core.gl;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.task.AsyncTask;

/**
 * The current load task of a scene (its landscape); onTaskStart tells the wait screen a new one
 * begins, and the wait screen starts and watches it.
 */
public class LoadController {
	public final Signal<Event> onTaskStart = new Signal<>();
	private AsyncTask task;

	public AsyncTask getTask() {
		return task;
	}

	public void startTask(AsyncTask task) {
		// The task is stored before the dispatch, so listeners can read the new task through
		// getTask.
		this.task = task;
		onTaskStart.dispatch(new Event("taskStart"));
	}
}
