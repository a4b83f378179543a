package rs.lib.mp;

import engine.core.App;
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
}
