/*
 * Posts a job to the ThreadController that was current when the task was made. The scheduled flag
 * lets many schedule calls share one post and lets cancel turn a pending post into nothing.
 */
package app.render.task;

import rs.lib.mp.thread.ThreadController;

/**
 * Runs a job later on the thread that made it; schedule() while a run is waiting adds nothing, and
 * cancel() drops the waiting run.
 */
public class BackgroundTask {
	private final Runnable job;
	private final String name;
	private final ThreadController thread = ThreadController.Companion.getCurrent();
	private boolean scheduled;
	private final Runnable run = new Runnable() {
		@Override
		public void run() {
			if (!scheduled) return;
			scheduled = false;
			job.run();
		}
	};

	public BackgroundTask(Runnable job, String name) {
		this.job = job;
		this.name = name;
	}

	public void schedule() {
		if (scheduled) return;
		scheduled = true;
		thread.post(run);
	}

	public void cancel() {
		// The run already posted still fires, but returns at once because scheduled is false.
		scheduled = false;
	}

	@Override
	public String toString() {
		return name;
	}
}
