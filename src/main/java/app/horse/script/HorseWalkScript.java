/*
 * Walks the horse for a number of steps or toward a target X. doStart builds a timer whose delay
 * comes from speedScale and the step script's frame count. It then adds a turn plus a start-walk
 * if the horse faces away from turnDirection or the target, or only a start-walk if the horse is
 * standing. startWalk starts the owned HorseStepScript and sets the distance per tick. Each tick
 * moves X, and after each step checkTarget finishes once X has passed targetX.
 */
package app.horse.script;

import rs.lib.mp.Debug;

import engine.core.Log2;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseWalkScript extends HorseScript {
	/**
	 * 0 means no facing is required; otherwise a horse whose state differs is turned first.
	 */
	public int turnDirection = 0;
	public float speedScale = 1f;
	private float distancePerTick = 1;
	private Script.Callback walkStartListener = e -> startWalk();
	private Script.Callback checkFinishListener = e -> checkTarget();
	private float targetX = Float.NaN;
	private EventListener walkTickListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			HorseSprite horse = getHorse();
			if (horse.isDisposed()) {
				Log2.warn("disposed, horse.script=" + horse.getCurrentTween() + ", myTimer=" + timer);
				return;
			}
			
			// update frame rate
			MovieClipPlayer track = stepScript.getTrack();
			// Set on every tick, so a changed speedScale also changes the clip speed.
			track.setFrameRate((int)(speedScale * 30f));
			int frame = track.getMovieClip().getFrameIndex2();
			
			// With updateTransform 1 and the head down, X stays put in these frame windows and
			// only advances during the rest of the clip.
			if (horse.updateTransform() == 1 && horse.headDown && (frame < 15 || (frame >= 40 && frame <= 62) || frame >= 90)) {
				return;
			}
			
			horse.setMappedX(horse.getX() + distancePerTick);
		}
	};

	private HorseStepScript stepScript;
	private Timer timer;
	private Script.Callback finishListener = event -> {
		if (!myIsRunning) return;
		finish();
	};

	public HorseWalkScript(HorseSprite actor) {
		super(actor);
		// Made once here so doPlay and doFinish can ask it whether it is running before startWalk
		// starts it.
		stepScript = new HorseStepScript(getHorse());
	}
	
	private void startWalk() {
		HorseSprite horse = getHorse();
		
		// Example: updateTransform 0, head up, state 1 and scale 0.5 give -11; a lowered head
		// gives 4 before the sign and scale are applied.
		float velocity = 22;
		if (horse.updateTransform() == 1)
			velocity = 15;
		
		if (horse.headDown) {
			velocity = 4;
		}
		
		if (horse.getState() == 1)
			velocity *= -1;
		
		velocity *= horse.scale;
		
		stepScript.onFinishCallback = finishListener;
		stepScript.stepListener = checkFinishListener;
		stepScript.setPlay(isPlay());
		stepScript.start();
		
		
		// This needs the timer made in doStart. Example: frame count 30 and speedScale 1 give
		// delay 33, so -11 becomes about -0.333 per tick.
		distancePerTick = (velocity / timer.getDelay()) / Debug.timeScale;
		syncTimerPlay();
		
		
	}

	private void syncTimerPlay() {
		timer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doFinish() {
		
		if (timer != null) {
			timer.getOnTick().remove(walkTickListener);
			timer.stop();
			timer = null;
		}
		
		if (stepScript.isRunning()) {
			stepScript.cancel();		
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		
		if (!stepScript.isRunning())
			return;

		stepScript.setPlay(value);
		syncTimerPlay();
	}
	
	@Override
	protected void doStart() {
		HorseSprite horse = getHorse();
		if (horse.isDisposed()) {
			Log2.warn("disposed, horse.script=" + horse.getCurrentTween() + ", myTimer=" + timer);
			return;
		}
		
		// create timer
		timer = new Timer((long)(1000 / (speedScale * stepScript.getFrameCount())));
		timer.getOnTick().add(walkTickListener);
		
		SequenceScript group = new  SequenceScript();
		
		boolean turn = turnDirection != 0 && horse.getState() != turnDirection;
		
		// A target behind the horse forces a turn even when turnDirection is 0.
		if (Float.isNaN(targetX) == false) {
			// the target lies behind the horse
			if ((horse.getState() == 2 && targetX < horse.getX()) || (horse.getState() == 1 && targetX > horse.getX())) {
				turn = true;
			}
		}
		
		if (turn) {
			group.add(new HorseTurnScript(getHorse()));
			group.add(new HorseStartWalkScript(getHorse()));
		} else if (getHorse().direction == 0) {
			group.add(new HorseStartWalkScript(horse));
		}
		
		if (group.size() != 0) {
			runSubScript(group, walkStartListener);
		} else {
			startWalk();
		}
	}

	private void checkTarget() {
		if (Float.isNaN(targetX))
			return;
		
		TweenedDisplayObject horse = getHorse();
		// The check runs only at step ends, so X can pass targetX by up to one step.
		if (horse.getState() == 1) {
			if (horse.getX() < targetX) finish();
		} else {
			if (horse.getX() > targetX) finish();	
		}
	}

	public void setStepCount(int stepCount) {
		stepScript.setStepCount(stepCount);
	}
	
	public void setTargetX(float value) {
		this.targetX = value;
	}
	
	public void setTargetDistance(float distance) {
		// The scaled distance is stored as an absolute X and is not added to the current X.
		setTargetX(distance / actor.getUniformScale());
	}
}
