/*
 * Brings the horse to a standstill and holds it there. A sequence first runs a run sub-script if
 * direction is nonzero and a head change if targetState asks for one; then the horse is marked
 * interruptible. With a duration, a one-shot timer clears interruptibility and finishes the
 * script; with duration -1 no timer is made. The timer follows the script's play state.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseHoldScript extends HorseScript {
	private Script.Callback startListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			startHold();
		}	
	};
	private EventListener endListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			getHorse().setCanInterrupt(false);
			finish();
		}
	};
	private Timer timer;
	public long duration = -1;
	/**
	 * 0 leaves the head as it is; any other value goes to HorseHeadDownScript, where 4 lowers the
	 * head and other values raise it.
	 */
	public int targetState = 0;

	public HorseHoldScript(HorseSprite actor) {
		super(actor);
	}
	
	private void startHold() {
		getHorse().setCanInterrupt(true);
		
		if (duration != -1) {
			timer = new Timer(duration, 1);
			timer.getOnTick().add(endListener);
			// The timer runs only if this script is playing at this moment.
			updateTimerPlay();
		}
		
		
	}

	private void updateTimerPlay() {
		
		if (timer == null)
			return;
		
		timer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		
		if (timer != null) {
			timer.stop();
			timer.getOnTick().remove(endListener);
			timer = null;
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		updateTimerPlay();
	}
	
	@Override
	protected void doStart() {
		
		SequenceScript script = new  SequenceScript();
		
		HorseSprite horse = getHorse();
		
		if (horse.direction != 0) {
			script.add(new HorseRunScript(horse));
		}
		
		// 4 = head down
		if (targetState != 0 && horse.headDown != (targetState == 4)) {
			HorseHeadDownScript headDownScript = new HorseHeadDownScript(horse);
			headDownScript.targetState = targetState;
			script.add(headDownScript);
		}
		
		if (script.size() != 0) {
			runSubScript(script, startListener);
		} else {
			startHold();
		}
		

	}

}
