/*
 * Checks the order in which AsyncTask runs its hooks and signals, through a subclass that logs
 * each of them into one shared list. The expected order is start signal, init and start, then the
 * finish hook, the finish callback and the finish signal. On failure the error signal comes before
 * finish. The tests cover a double cancel, an error followed by a retry, and tasks that end during
 * init or report no need, which both skip the start hook.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import rs.lib.mp.RsError;

public class AsyncTaskTest {
	/**
	 * Hooks and signals append to the same list, so their relative order can be compared. The
	 * finish callback is a single assigned field, while the signals take added listeners.
	 */
	private static class Recorder extends AsyncTask {
		final List<String> calls = new ArrayList<>();

		Recorder() {
			onStartSignal.add(e -> calls.add("startSignal"));
			onErrorSignal.add(e -> calls.add("errorSignal"));
			onFinishSignal.add(e -> calls.add("finishSignal"));
			onFinishCallback = e -> calls.add("callback");
		}

		@Override
		protected void doInit() {
			calls.add("init");
		}

		@Override
		protected void doStart() {
			calls.add("start");
		}

		@Override
		protected void doCancel() {
			calls.add("cancel");
		}

		@Override
		protected void doFinish(TaskEvent event) {
			calls.add("finish");
		}
	}

	@Test
	public void cancelRunsHooksThenSignalsOnceOnly() {
		Recorder task = new Recorder();
		task.start();
		task.cancel();
		// The second cancel must add nothing: the expected list holds one "cancel" and one finish
		// sequence.
		task.cancel();
		// A done() after cancelling records nothing either, and the task stays cancelled rather
		// than successful.
		task.done();
		assertEquals(List.of("startSignal", "init", "start", "cancel", "finish", "callback", "finishSignal"), task.calls);
		assertTrue(task.isCancelled());
		assertFalse(task.isSuccess());
	}

	@Test
	public void errorFinishSignalsErrorBeforeFinishAndMayBeRetried() {
		Recorder task = new Recorder();
		task.start();
		RsError error = new RsError("loadError", "Load error");
		task.errorFinish(error);
		assertEquals(List.of("startSignal", "init", "start", "errorSignal", "finish", "callback", "finishSignal"), task.calls);
		assertSame(error, task.getError());
		assertFalse(task.isSuccess());

		// Clearing the log lets the retry be checked on its own. Retry records "start" but neither
		// the start signal nor init again.
		task.calls.clear();
		task.retry(false);
		assertTrue(task.isRunning());
		task.done();
		assertEquals(List.of("start", "finish", "callback", "finishSignal"), task.calls);
		assertTrue(task.isSuccess());
	}

	@Test
	public void doneInInitOrNothingNeededSkipsStart() {
		Recorder doneInInit = new Recorder() {
			@Override
			protected void doInit() {
				super.doInit();
				// Calling done() from inside doInit() ends the task before doStart() would run, so
				// "start" never appears.
				done();
			}
		};
		Recorder notNeeded = new Recorder() {
			@Override
			protected boolean doNeed() {
				return false;
			}
		};
		// Both variants must leave the same log, with no "start" entry between init and finish.
		for (Recorder task : List.of(doneInInit, notNeeded)) {
			task.start();
			assertEquals(List.of("startSignal", "init", "finish", "callback", "finishSignal"), task.calls);
			assertTrue(task.isSuccess());
		}
	}
}
