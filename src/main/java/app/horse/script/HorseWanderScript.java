/*
 * Runs an idle loop of graze, walk and turn sub-scripts chosen at random. Each sub-script's finish
 * callback picks the next one. After grazing comes a walk, short with the head down 90% of the
 * time. After a walk comes a turn, a long walk or more grazing. After a turn comes grazing or a
 * long walk. A redraw listener starts a turn when X passes minX in state 1 or maxX in state 2.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;

public class HorseWanderScript extends HorseScript {
	private EventListener positionListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			if (isOutOfBounds()) {
				startTurnScript();
			}
		}
	};
	/**
	 * Example: a draw of 0.05 is below 0.1, so shortMove is false; any draw of 0.1 or more gives a
	 * short walk.
	 */
	private Script.Callback decideListener = e -> startMove(!(Math.random() < 0.1f));
	private Script.Callback idleListener = e -> {
		getHorse();
		// The second draw is separate, so a long walk has about 0.975 × 0.05 ≈ 4.9% chance, and
		// grazing takes the rest.
		if (Math.random() < 0.025f) {
			startTurnScript();
		} else if (Math.random() < 0.05f) {
			startMove(false);
		} else {
			startGraze();
		}			
	};
	public float minX = Float.NaN;
	public float maxX = Float.NaN;
	private Script.Callback actionDoneListener = event -> {
		if (Math.random() < 0.5)
			startGraze();
		else
			startMove(false);
	};

	public HorseWanderScript(HorseSprite actor) {
		super(actor);
	}	
	
	private void startGraze() {
		HorseGrazeScript grazeScript = new HorseGrazeScript(getHorse());
		// The cast drops the fraction, so 3.7 becomes 3; in 2.5% of cases the delay is replaced by
		// a draw between 20 and 30.
		grazeScript.setDelay((long)RandomUtil.randomFloat(2, 5));
		if (Math.random() < 0.025f) {
			grazeScript.setDelay((long)RandomUtil.randomFloat(20, 30));
		}
		runSubScript(grazeScript, decideListener);
	}
	
	private boolean isOutOfBounds() {
		TweenedDisplayObject horse = getHorse();
		// A NaN bound disables its side; && binds tighter than ||, so each bound pairs with its
		// own state.
		return (!Float.isNaN(minX) && horse.getX() < minX && horse.getState() == 1 || (!Float.isNaN(maxX) && horse.getX() > maxX && horse.getState() == 2));
	}
	
	private void startTurnScript() {
		runSubScript(new HorseTurnScript(getHorse()), actionDoneListener);
	}

	@Override
	protected void doFinish() {
		getHorse().getRedrawSignal().remove(positionListener);
	}
	
	@Override
	protected void doStart() {

		startGraze();
			
		
		// Added after the first graze has started, and removed again in doFinish.
		getHorse().getRedrawSignal().add(positionListener);
	}

	private void startMove(boolean shortMove) {
		// Short moves take 1–7 steps from randomInt(1, 7) with the head lowered; long moves take
		// randomInt(2, 20) steps with the head raised.
		int steps = shortMove ? RandomUtil.randomInt(1, 7) : RandomUtil.randomInt(2, 20);
		SequenceScript group = new SequenceScript();
		HorseSprite horse = getHorse();
		HorseHeadDownScript headDownScript = new HorseHeadDownScript(horse);
		// 4 = head down, 3 = head up
		headDownScript.targetState = (shortMove ? 4 : 3);
		group.add(headDownScript);
		
		HorseWalkScript script = new HorseWalkScript(horse);
		script.setStepCount(steps);
		group.add(script);
		runSubScript(group, idleListener);
	}

}
