/*
 * Tracks one task's lifecycle with started, finished and cancelled flags and an optional error,
 * and reports each step through its signals. Subclasses fill in the protected hooks: doInit and
 * doNeed decide whether doStart runs, doCancel and doFinish react to the end, and doRetry restarts
 * after an error. Every way of ending goes through finish, which acts once per run, so done,
 * errorFinish and cancel called after the end do nothing. getThreadController gives subclasses the
 * creating thread to post results back to, as TextContentTask does.
 */
package rs.lib.mp.task;

import engine.core.Log2;
import rs.lib.mp.RsError;
import rs.lib.mp.RsLib;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A piece of work that starts once and finishes once: done, with an error, or cancelled. On start
 * doInit runs, then doStart unless doInit already finished the task. On finish doFinish runs, then
 * the finish callback and the finish signal, whatever the way it ended. A task that ended with an
 * error may be retried.
 */
public class AsyncTask {
	public final Signal<Event> onStartSignal = new Signal<>();
	public final Signal<Event> onFinishSignal = new Signal<>();
	public final Signal<Event> onProgressSignal = new Signal<>();
	public final Signal<Event> onErrorSignal = new Signal<>();
	public final Signal<Event> onLabelChangeSignal = new Signal<>();
	public FinishCallback onFinishCallback;
	/**
	 * The controller of the thread that created the task.
	 */
	private ThreadController threadController = RsLib.getThreadGuard();
	private static int nextUin = 1;
	/**
	 * Numbers tasks 1, 2, 3 in the order they are built; the counter is shared by all subclasses.
	 */
	private final int uin = nextUin++;
	/**
	 * Where the task was made, a cause for errors seen later.
	 */
	private final Throwable constructionStack = new Throwable("constructed");
	private String name;
	private String label;
	private boolean started;
	private boolean finished;
	private boolean cancelled;
	private RsError error;
	private TaskEvent errorEvent;
	private long units;
	private long totalUnits;

	private boolean disposed;
	/** Whether start's doInit has returned. */
	private boolean initialized;

	protected final boolean isInitialized() {
		return initialized;
	}
	/** Whether the user may be offered a retry when the task ends with an error. */
	private boolean userCanRetryAfterError;

	/**
	 * Marks the task as no longer wanted by its owner; a running task is cancelled.
	 */
	public void dispose() {
		if (disposed) return;
		disposed = true;
		// Disposing an unstarted or finished task only sets the flag, and start does not check
		// that flag.
		if (isRunning()) cancel();
	}

	public boolean isDisposed() {
		return disposed;
	}

	public boolean getUserCanRetryAfterError() {
		return userCanRetryAfterError;
	}

	public void setUserCanRetryAfterError(boolean value) {
		userCanRetryAfterError = value;
	}

	public interface FinishCallback {
		void onFinish(TaskEvent event);
	}

	public final void start() {
		// A second start throws even after the task has finished; only reset or retry allow
		// another run.
		if (started) {
			throw new IllegalStateException("Task already started, " + this);
		}
		started = true;
		onStartSignal.dispatch(new TaskEvent(TaskEvent.START, this));
		doInit();
		initialized = true;
		// doInit may already have called done, errorFinish or cancel, in which case doStart is
		// skipped.
		if (finished) {
			return;
		}
		// When doNeed returns false, the task succeeds at once without doStart.
		if (!doNeed()) {
			done();
			return;
		}
		doStart();
	}

	/** Makes a finished task one that may start again (a watcher composite, with its next child). */
	protected final void reset() {
		// error, errorEvent and initialized are left as they are, so a restarted task still
		// reports isInitialized true during its next doInit.
		started = finished = cancelled = false;
	}

	protected void doInit() {
	}

	protected boolean doNeed() {
		return true;
	}

	protected void doStart() {
	}

	public final void done() {
		// Does nothing on a task that has already finished, because finish checks the flag.
		finish();
	}

	public final void errorFinish(RsError error) {
		if (finished) {
			return;
		}
		this.error = error;
		errorEvent = new TaskEvent(TaskEvent.ERROR, this);
		// The error signal fires while the task still counts as running, before doFinish and the
		// finish listeners.
		onErrorSignal.dispatch(errorEvent);
		finish();
	}

	public final void cancel() {
		if (finished) {
			return;
		}
		// The flag is set before doCancel and finish, so both of them and the finish listeners see
		// isCancelled true. A task that was never started is finished and cancelled here without
		// doInit running.
		cancelled = true;
		doCancel();
		finish();
	}

	protected void doCancel() {
	}

	public final ThreadController getThreadController() {
		return threadController;
	}

	public final void setThreadController(ThreadController threadController) {
		this.threadController = threadController;
	}

	public final int getUin() {
		return uin;
	}

	public final Throwable getConstructionStack() {
		return constructionStack;
	}

	private void finish() {
		if (finished) {
			return;
		}
		finished = true;
		TaskEvent event = new TaskEvent(TaskEvent.FINISH, this);
		// doFinish runs before any callback or listener, so a subclass settles its state first.
		doFinish(event);
		// The task's own callback runs first: a parent composite listening on the signal then sees
		// the children the callback adds.
		if (onFinishCallback != null) {
			onFinishCallback.onFinish(event);
		}
		onFinishSignal.dispatch(event);
	}

	protected void doFinish(TaskEvent event) {
	}

	/**
	 * Runs a task that ended with an error again; the flag is handed to doRetry.
	 */
	public final void retry(boolean flag) {
		if (!finished || error == null) {
			throw new IllegalStateException("Only a task that ended with an error can be retried, " + this);
		}
		// started stays true and cancelled stays false, so the task is running again when doRetry
		// is called; onStartSignal and doInit are not repeated.
		error = null;
		errorEvent = null;
		finished = false;
		doRetry(flag);
	}

	protected void doRetry(boolean flag) {
		doStart();
	}

	public final void progress(long units, long totalUnits) {
		this.units = units;
		// The values are stored and dispatched on every call, with no check that the task is
		// running or that the numbers changed.
		this.totalUnits = totalUnits;
		TaskEvent event = new TaskEvent(TaskEvent.PROGRESS, this);
		event.units = units;
		event.totalUnits = totalUnits;
		onProgressSignal.dispatch(event);
	}

	public final long getUnits() {
		return units;
	}

	public final long getTotalUnits() {
		return totalUnits;
	}

	public final boolean isStarted() {
		return started;
	}

	public final boolean isRunning() {
		return started && !finished;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	protected final void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public final boolean isSuccess() {
		// A task that was cancelled or ended with an error is finished but is not a success.
		return finished && !cancelled && error == null;
	}

	/** The event dispatched on onErrorSignal for the current error, null without an error. */
	public final TaskEvent getErrorEvent() {
		return errorEvent;
	}

	public final RsError getError() {
		return error;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		// Handles null on either side, so setting the same label again, or null twice, fires no
		// signal.
		if (label == null ? this.label == null : label.equals(this.label)) {
			return;
		}
		this.label = label;
		onLabelChangeSignal.dispatch(new TaskEvent(TaskEvent.LABEL_CHANGE, this));
	}

	protected void log(String message, Object... args) {
		// String.format is used only when arguments are given, so a bare message containing %
		// prints as written.
		Log2.debug(this + ": " + (args.length == 0 ? message : String.format(message, args)));
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}

	private boolean progressable = true;

	/**
	 * False for a task whose progress should not count in what a loading screen shows.
	 */
	public void setProgressable(boolean value) {
		progressable = value;
	}
}
