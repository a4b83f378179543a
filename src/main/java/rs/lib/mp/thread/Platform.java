/*
 * Holds one process-wide Platform, whose ThreadGuard checks the calling thread by asking
 * ThreadSession for its current session.
 */
package rs.lib.mp.thread;

import app.session.ThreadSession;

/**
 * The platform's threads: its thread guard passes on a GL thread, one that draws a stage and so
 * holds its ThreadSession.
 */
public class Platform {
	private static final Platform instance = new Platform();
	private final ThreadGuard threadGuard = new ThreadGuard();

	public static Platform getInstance() {
		return instance;
	}

	public ThreadGuard getThreadGuard() {
		return threadGuard;
	}

	public static class ThreadGuard {
		public void check() {
			// Throws IllegalStateException naming the calling thread whenever
			// ThreadSession.current() returns null.
			if (ThreadSession.current() == null) {
				throw new IllegalStateException("Not on a GL thread, current thread \"" + Thread.currentThread().getName() + "\"");
			}
		}
	}
}
