/*
 * Finds the main ThreadController through App when an App exists and falls back to the calling
 * thread's controller otherwise. It also keeps one lazily built TaskQueue on the main looper in a
 * singleton.
 */
package rs.lib.mp;

import engine.core.App;
import android.os.Looper;

import rs.lib.mp.thread.TaskQueue;
import rs.lib.mp.thread.ThreadController;

/**
 * The thread controller that tasks and downloads finish on: the app's main thread.
 */
public final class Threads {
	private Threads() {
	}

	public static ThreadController getThreadController() {
		App app = App.getInstance();
		return app != null ? app.mainThread : ThreadController.Companion.getCurrent();
	}

	private static final Threads manager = new Threads();
	private TaskQueue mainQueue;

	public static Threads getManager() {
		return manager;
	}

	/** The queue of the main thread. */
	public synchronized TaskQueue getMainQueue() {
		if (mainQueue == null) {
			mainQueue = new TaskQueue(Looper.getMainLooper());
		}
		return mainQueue;
	}
}
