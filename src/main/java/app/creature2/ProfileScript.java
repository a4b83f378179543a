/*
 * Walks a man in profile to startPosition, pauses at random, walks to targetPosition, then exits.
 * The stage field tells the shared finish listener which step just ended: 1 during the first walk,
 * 2 during the pause, 3 during the last walk. Both positions must be set before start, since they
 * are read only when each walk begins.
 */
package app.creature2;

import lib.core.script.TimerScript;
import lib.core.script.Script;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import app.creature.ReachValueTask;

public class ProfileScript extends ManScriptBase {

	private TimerScript delayScript;


	private EventListener onSubScriptDone = new EventListener<Event>() {

		@Override public void onEvent(Event event) {
			Script script = ((Script.ScriptEvent)event).script;
			script.onFinishSignal.remove(onSubScriptDone);
			if (script.isCancelled()) return;
			if (stage == 1) {
				stage = 2;
				// A pause of 1 to 11 seconds in milliseconds; a random value of 0.5 gives 6000.
				long t = (long)(Math.random() * 10.0 * 1000.0 + 1000.0);
				// rarely the pause is much longer
				if (Math.random() < 0.01) t = (long)(Math.random() * 100.0 * 1000.0 + 10000.0);
				delayScript = new TimerScript(t);
				delayScript.onFinishSignal.add(onWalkDone);
				runSubScript(delayScript);
			} else if (stage == 3) {
				finish();
			}
		}
	};


	private EventListener onWalkDone = new EventListener<Event>() {

		@Override public void onEvent(Event event) {
			Script.ScriptEvent e = (Script.ScriptEvent)event;

			Script script = e.script;
			// On cancellation this returns before removing itself from delayScript.
			if (script.isCancelled()) return;

			stage = 3;

			delayScript.onFinishSignal.remove(onWalkDone);
			delayScript = null;

			ReachValueTask task = new ReachValueTask(man);

			task.setTarget(targetPosition);

			task.deferred = true;
			task.onFinishSignal.add(onSubScriptDone);

			runSubScript(task);
		}
		
	};


	private int stage = 1;
	public int targetPosition = 0;
	public int startPosition = 0;


	public ProfileScript(ManCreature man) {
		super(man);
	}


	@Override
	protected void doFinish() {
		// Cancellation skips exit(); a normal finish after stage 3 exits.
		if (myIsCancelled) return;
		man.exit();
	}
	
	@Override
	protected void doStart() {
		// State 1 and the Profile armature are set before the first walk starts.
		man.getBody().selectArmature("Profile");
		man.setState(1);

		stage = 1;

		ReachValueTask task = new ReachValueTask(man);
		task.setTarget(startPosition);
		task.deferred = true;
		task.onFinishSignal.add(onSubScriptDone);
		runSubScript(task);

	}

}
