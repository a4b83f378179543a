/*
 * Brings a moving horse to a stop. It plays the pending tween clip and, on a timer made with delay
 * 33, shifts X by a fixed amount per tick until the clip ends. A horse already at direction 0
 * finishes at once. A normal finish sets direction to 0 and refreshes the tween.
 */
package app.horse.script;

import rs.lib.mp.Debug;

import engine.core.Log2;

import lib.core.script.Script;

import app.horse.HorseSprite;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.TrackScript;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseRunScript extends HorseScript {
	private EventListener timerListener = new EventListener<Event>() {

		@Override
		public void onEvent(Event e) {
			TweenedDisplayObject horse = getHorse();
			horse.setMappedX(horse.getX() + speed);
		}
	};
	/**
	 * Ignores the clip callback once the script is no longer running, for example after a cancel.
	 */
	private Script.Callback finishListener = e -> {
		if (!myIsRunning) return;
		finish();
	};
	private Timer timer;
	private float speed = 1;
	private TrackScript animation;

	public HorseRunScript(HorseSprite actor) {
		super(actor);
	}
	
	private void updatePlayState() {
		timer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		
		if (timer != null) {
			timer.stop();
			timer.getOnTick().remove(timerListener);
			timer = null;
		}
		
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
		
		// A cancel leaves the direction and tween unchanged.
		if (isCancelled())
			return;
		
		getHorse().direction = 0;
		getHorse().refreshTween();
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (animation == null)
			return;
		
		animation.setPlay(value);
		updatePlayState();
	}

	@Override
	protected void doStart() {
		HorseSprite horse = getHorse();
		
		if (horse.direction == 0) {
			finish();
			return;
		}
		
		// The base speed of 25 drops to 10 when updateTransform returns 1 and to 8 when the head
		// is down; state 1 flips the sign.
		float velocity = 25;
		if (horse.updateTransform() == 1)
			velocity = 10;
		
		if (horse.headDown) {
			velocity = horse.updateTransform() == 0 ? 8 : 8;
		}
		
		if (horse.getState() == 1)
			velocity *= -1;
		
		animation = horse.startPendingTween();
		animation.onFinishCallback = finishListener;
		animation.setPlay(isPlay());
		animation.start();
		
		
		timer = new Timer(33);
		// Example: velocity 25 with delay 33 and timeScale 1 gives about 0.758 per tick; a larger
		// timeScale gives smaller steps.
		speed = (velocity / timer.getDelay()) / Debug.timeScale;
		timer.getOnTick().add(timerListener);
		
		updatePlayState();
	}

}
