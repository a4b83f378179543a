/*
 * Adds nothing to AsyncTask but the fixed name set in its constructor.
 */
package common.core.task;

import rs.lib.mp.task.AsyncTask;

/**
 * A task the wait screen shows while work it cannot watch goes on; whoever started it ends it with done().
 */
public class WaitScreenTask extends AsyncTask {
	public WaitScreenTask() {
		setName("WaitScreenTask");
	}
}
