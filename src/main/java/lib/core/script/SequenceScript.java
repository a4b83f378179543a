/*
 * Starts each added script in turn and listens to its onFinishSignal to move on to the next one.
 * index marks the current script, and play changes and ticks pass only to it.
 */
package lib.core.script;

import java.util.ArrayList;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Runs its scripts one after another; finishes after the last, or when one is cancelled.
 */
public class SequenceScript extends Script {
	private final ArrayList<Script> scripts = new ArrayList<>();
	private int index = -1;

	private final EventListener<Event> childFinishListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			Script s = ((ScriptEvent) e).script;
			// The listener is removed at once, so each child is heard only for the run it was
			// started for.
			s.onFinishSignal.remove(this);
			if (!myIsRunning)
				return;
			if (s.isCancelled()) {
				cancel();
				return;
			}
			next();
		}
	};

	public void add(Script s) {
		scripts.add(s);
	}

	public int size() {
		return scripts.size();
	}

	private Script current() {
		return index >= 0 && index < scripts.size() ? scripts.get(index) : null;
	}

	private void next() {
		index++;
		Script s = current();
		if (s == null) {
			finish();
			return;
		}
		s.onFinishSignal.add(childFinishListener);
		s.setPlay(myIsPlay);
		s.start();
	}

	@Override
	protected void doStart() {
		index = -1;
		// An empty sequence finishes inside start, right after its start event.
		next();
	}

	@Override
	protected void doTick(long dt) {
		Script s = current();
		if (s != null)
			s.tick(dt);
	}

	@Override
	protected void doPlay(boolean value) {
		Script s = current();
		if (s != null)
			s.setPlay(value);
	}

	@Override
	protected void doCancel() {
		Script s = current();
		if (s != null) {
			// The listener is removed first, so the child's cancel does not call back into cancel
			// or next.
			s.onFinishSignal.remove(childFinishListener);
			s.cancel();
		}
	}
}
