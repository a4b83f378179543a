/*
 * Gives each thread one ThreadManager, kept in a ThreadLocal and made on first use from RsLib's
 * thread guard. That guard's ThreadController becomes the manager's main thread.
 */
package rs.lib.mp.thread;

import rs.lib.mp.RsLib;

/**
 * The threads of a display tree: its main thread is the one the tree's objects keep to (RsLib's
 * thread guard where they were made).
 */
public class ThreadManager {
	private static final ThreadLocal<ThreadManager> current = new ThreadLocal<>();
	private final ThreadController mainThread;

	public ThreadManager(ThreadController mainThread) {
		this.mainThread = mainThread;
	}

	/** The manager of the calling thread, which must have a looper. */
	public static ThreadManager getInstance() {
		ThreadManager manager = current.get();
		if (manager == null) {
			ThreadController guard = RsLib.getThreadGuard();
			// A null guard ends the lookup with an IllegalStateException, and nothing is cached,
			// so a later call on the thread tries again.
			if (guard == null) {
				throw new IllegalStateException("No looper on thread \"" + Thread.currentThread().getName() + "\"");
			}
			manager = new ThreadManager(guard);
			current.set(manager);
		}
		return manager;
	}

	public ThreadController getMainThread() {
		return mainThread;
	}
}
