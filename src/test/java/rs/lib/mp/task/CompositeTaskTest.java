/*
 * Exercises CompositeTask, which starts its child tasks, waits for them and finishes once none
 * remain pending. Children start together with the group, except a successive one, which waits for
 * the children before it. A child added while the group runs, even from another child's finish
 * callback, is started and waited for. A failing child fails the group and cancels its siblings,
 * unless it was added as allowed to fail; retry runs the failed child and the cancelled siblings
 * again. A watcher group runs as soon as it holds a child, does not start that child itself, and
 * passes child errors to its own error signal.
 */
package rs.lib.mp.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rs.lib.mp.RsError;

public class CompositeTaskTest {
	@Test
	public void finishesWhenTheLastChildDoes() {
		CompositeTask group = new CompositeTask();
		AsyncTask a = new AsyncTask();
		AsyncTask b = new AsyncTask();
		group.add(a);
		group.add(b);
		group.start();
		assertTrue(a.isRunning() && b.isRunning());
		a.done();
		assertTrue(group.isRunning());
		b.done();
		assertTrue(group.isSuccess());
	}

	@Test
	public void workAChildsFinishCallbackAddsIsWaitedFor() {
		CompositeTask group = new CompositeTask();
		AsyncTask a = new AsyncTask();
		AsyncTask more = new AsyncTask();
		// The callback adds a second child at the moment a finishes. The group must start that
		// child and keep running instead of finishing on a's completion.
		a.onFinishCallback = e -> group.add(more);
		group.add(a);
		group.start();
		a.done();
		assertTrue(more.isRunning());
		assertTrue(group.isRunning());
		more.done();
		assertTrue(group.isSuccess());
	}

	@Test
	public void successiveChildStartsAfterThoseBeforeIt() {
		CompositeTask group = new CompositeTask();
		AsyncTask a = new AsyncTask();
		AsyncTask b = new AsyncTask();
		group.add(a);
		// The string argument makes b successive, so it stays unstarted until a is done.
		group.add(b, false, "successive");
		group.start();
		assertFalse(b.isStarted());
		a.done();
		assertTrue(b.isRunning());
		b.done();
		assertTrue(group.isSuccess());
	}

	@Test
	public void childErrorFailsTheGroupUnlessTheChildMayFail() {
		CompositeTask group = new CompositeTask();
		AsyncTask optional = new AsyncTask();
		AsyncTask required = new AsyncTask();
		AsyncTask other = new AsyncTask();
		// The true argument lets this child fail without failing the group, so its error leaves
		// the group running.
		group.add(optional, true);
		group.add(required);
		group.add(other);
		group.start();
		optional.errorFinish(new RsError("error", "optional"));
		assertTrue(group.isRunning());
		RsError error = new RsError("error", "required");
		// This child was added without that flag, so its error becomes the group's error and the
		// running sibling is cancelled.
		required.errorFinish(error);
		assertSame(error, group.getError());
		assertTrue(other.isCancelled());
	}

	@Test
	public void retryRunsAgainTheSiblingsTheFailureCancelled() {
		CompositeTask group = new CompositeTask();
		AsyncTask a = new AsyncTask();
		AsyncTask b = new AsyncTask();
		group.add(a);
		group.add(b);
		group.start();
		a.errorFinish(new RsError("error", "a"));
		assertTrue(b.isCancelled());
		// Retry must restart b, which the failure cancelled, and not only the child that failed.
		group.retry(false);
		assertTrue("the cancelled sibling runs again", b.isRunning());
		a.done();
		assertTrue("the group waits for the sibling", group.isRunning());
		b.done();
		assertTrue(group.isSuccess());
	}

	@Test
	public void aWatcherRunsWhileItHasChildrenTellsTheirErrorsAndStartsAgainWithTheNext() {
		CompositeTask watcher = new CompositeTask();
		// The watcher flag is set before any child is added, so the first add already puts the
		// watcher in the running state.
		watcher.setWatcher(true);
		int[] errors = {0};
		watcher.onErrorSignal.add(e -> errors[0]++);
		AsyncTask a = new AsyncTask();
		watcher.add(a);
		assertTrue(watcher.isRunning() && !a.isStarted());
		a.start();
		a.errorFinish(new RsError("error", "a"));
		// The watcher's error signal counts the child's error once, yet the watcher itself ends as
		// a success, with its child list emptied.
		assertTrue(watcher.isSuccess() && watcher.getChildren().isEmpty() && errors[0] == 1);
		// A remove() of a child that is no longer listed must not throw.
		watcher.remove(a);
		// Adding a new child makes the finished watcher run again.
		watcher.add(new AsyncTask());
		assertTrue(watcher.isRunning());
	}

	@Test
	public void cancelCancelsRunningChildren() {
		CompositeTask group = new CompositeTask();
		AsyncTask a = new AsyncTask();
		group.add(a);
		group.start();
		group.cancel();
		assertTrue(a.isCancelled());
		assertTrue(group.isCancelled());
	}
}
