/*
 * A lazily made singleton that owns one worker ThreadController. startTask posts to that worker,
 * and once there binds the task to the controller and starts it, so every task starts on the one
 * shared worker thread, never on the calling thread.
 */
package core.runtime.thread;

import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.thread.ThreadController;

/**
 * The background thread for the host's housekeeping tasks (file purging): each task runs on its
 * own looper thread, off the main thread.
 */
public class Ball {
	private static Ball instance;

	private final ThreadController thread = ThreadController.createWorker("Ball");

	/**
	 * synchronized, so callers racing on the first call get one shared instance.
	 */
	public static synchronized Ball geti() {
		if (instance == null) {
			instance = new Ball();
		}
		return instance;
	}

	public void startTask(AsyncTask task) {
		thread.post((Runnable) () -> {
			// Bound before start, so the task has its controller from the moment it begins.
			task.setThreadController(thread);
			task.start();
		});
	}
}
