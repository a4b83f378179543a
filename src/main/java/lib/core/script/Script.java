/*
 * Base of timed behaviours driven by tick calls, which come either from the owner or from a Ticker
 * set with setTicker. start, finish and cancel keep flags that make repeated calls do nothing.
 * Subclasses hook in through the do* methods, and listeners hear onStartSignal, onFinishSignal and
 * the single onFinishCallback. A script runs at most one child at a time; the child follows the
 * script's play state and is ticked and cancelled with it.
 */
package lib.core.script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A piece of behaviour run over time: started, ticked, paused and resumed, then finished or
 * cancelled. Subclasses fill in the do* hooks.
 */
public class Script {
	public static class ScriptEvent extends Event {
		public Script script;

		public ScriptEvent(String type, Script script) {
			super(type);
			this.script = script;
		}
	}

	public final Signal<Event> onStartSignal = new Signal<>();
	public final Signal<Event> onFinishSignal = new Signal<>();

	/**
	 * myIsStarted stays true after the first start, so the ticker listener can tell an ended
	 * script from one that has not started yet.
	 */
	protected boolean myIsStarted = false;
	protected boolean myIsRunning = false;
	protected boolean myIsPlay = true;
	protected boolean myIsCancelled = false;
	protected boolean myIsFinished = false;

	public void start() {
		if (myIsRunning)
			return;
		myIsStarted = true;
		myIsRunning = true;
		myIsCancelled = false;
		myIsFinished = false;
		// The start event goes out before doStart, so it comes before any finish that doStart
		// causes.
		onStartSignal.dispatch(new ScriptEvent("start", this));
		doStart();
	}

	public void tick(long dt) {
		if (!myIsRunning || !myIsPlay)
			return;
		doTick(dt);
		// The child is ticked after this script's own doTick, and only while the child runs.
		if (mySubScript != null && mySubScript.isRunning())
			mySubScript.tick(dt);
	}

	public void finish() {
		if (!myIsRunning)
			return;
		// The flags change before doFinish, so a finish called again from doFinish or from a
		// listener returns at once.
		myIsRunning = false;
		myIsFinished = true;
		doFinish();
		onFinishSignal.dispatch(new ScriptEvent("finish", this));
		if (onFinishCallback != null)
			onFinishCallback.onFinish(this);
	}

	public void cancel() {
		if (!myIsRunning)
			return;
		// This is set first, so the child's cancel, doCancel and the finish listeners all see
		// isCancelled as true; the end then goes through finish as usual.
		myIsCancelled = true;
		if (mySubScript != null && mySubScript.isRunning())
			mySubScript.cancel();
		doCancel();
		finish();
	}

	public void setPlay(boolean value) {
		if (myIsPlay == value)
			return;
		myIsPlay = value;
		if (mySubScript != null)
			mySubScript.setPlay(value);
		doPlay(value);
	}

	public boolean isPlay() {
		return myIsPlay;
	}

	public boolean isRunning() {
		return myIsRunning;
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	public boolean isFinished() {
		return myIsFinished;
	}

	protected void doStart() {
	}

	protected void doTick(long dt) {
	}

	protected void doPlay(boolean value) {
	}

	protected void doCancel() {
	}

	protected void doFinish() {
	}

	protected Script mySubScript;

	/**
	 * Runs the script as this one's child, cancelling the previous child: ticked, paused and
	 * cancelled with this one.
	 */
	public void runSubScript(Script script) {
		Script old = mySubScript;
		// Passing the current child again does not cancel it, and its start is ignored while it
		// still runs.
		if (old != null && old != script && old.isRunning())
			old.cancel();
		mySubScript = script;
		// A child started while this script is paused starts paused too.
		script.setPlay(myIsPlay);
		script.start();
	}

	/** Called once the script finishes (also after a cancel: check isCancelled()). */
	public interface Callback {
		void onFinish(Script script);
	}

	public Callback onFinishCallback;

	/**
	 * runSubScript with a finish callback set on the child.
	 */
	public void runSubScript(Script script, Callback onFinish) {
		script.onFinishCallback = onFinish;
		runSubScript(script);
	}

	private rs.lib.time.Ticker ticker;
	private final rs.lib.mp.event.EventListener<Event> tickerListener = e -> {
		// A script that has ended lets go of its ticker.
		if (myIsStarted && !myIsRunning) {
			setTicker(null);
			return;
		}
		// Before start, tick returns at once because the script is not running.
		tick(ticker.delta);
	};

	/** Ticks the script on each tick of the given ticker, for a script that no actor runs. */
	public void setTicker(rs.lib.time.Ticker value) {
		if (ticker == value) return;
		if (ticker != null) ticker.onTick.remove(tickerListener);
		ticker = value;
		if (value != null) value.onTick.add(tickerListener);
	}
}
