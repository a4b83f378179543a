/*
 * Runs a hop cycle. First it settles the horse by stopping movement and adjusting the head. It
 * then starts a timer made with delay 33 that integrates a simple gravity on Y, and it hooks the
 * redraw signal to act on pending requests. A jump runs a start-walk followed by unlimited steps;
 * once Y starts growing, the redraw handler ends the jump with the pending tween and a hold.
 * requestJump resets the speed and queues a new jump; the script finishes when Y passes
 * peakHeight.
 */
package app.horse.script;

import lib.core.script.Script;
import lib.core.script.SequenceScript;

import app.horse.HorseSprite;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.TrackScript;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

public class HorseJumpScript extends HorseScript {

	private Script.Callback startListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			startUpdates();
		}
	};
	public int targetState = 0;
	private EventListener updateListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			processPending();
		}
	};
	private EventListener physicsListener = new EventListener<Event>() {
		
		@Override
		public void onEvent(Event e) {
			
			// dt comes from wall-clock time, not the timer delay, so a late tick moves further.
			// doPlay resets lastTime on resume so a pause is not counted.
			long currentTime = System.currentTimeMillis();
			float dt = (currentTime - lastTime) / 1000f;
			lastTime = currentTime;
			
			float g = 9.8f;
			// Example: starting at -5, a 0.033 s tick adds about 0.032, so dy = -4.968 * 0.033 *
			// 20 ≈ -3.28, which decreases Y.
			verticalSpeed += (g * dt) * 0.1f;
			
			float dy = verticalSpeed * dt * 20f;
			
			TweenedDisplayObject horse = getHorse();
			horse.setMappedY(horse.getY() + dy);
			
			// A positive dy means Y is growing again. Landing is only flagged here; processPending
			// acts on it at the next redraw.
			if (dy > 0 && jumping) {
				landing = true;
			}
			
			// Y past peakHeight is clamped to it and ends the whole script; with the default 0,
			// any positive Y ends it.
			if (getHorse().getY() > peakHeight) {
				getHorse().setMappedY(peakHeight);
				finish();
			}
		}
	};
	/**
	 * A negative start value makes Y decrease first; requestJump sets it to -5.
	 */
	private float verticalSpeed = -2;
	private float peakHeight = 0;
	private long lastTime;
	private boolean landing = false;
	private boolean jumpQueued = false;
	private Script.Callback idleAfterListener = new Script.Callback() {
		
		@Override
		public void onFinish(Script e) {
			// A cancelled walk clip leaves the direction as it is.
			if (e.isCancelled()) return;
			getHorse().direction = 0;
		}
	};
	private Timer timer;
	private boolean started = false;
	private boolean jumping = false;

	public HorseJumpScript(HorseSprite actor) {
		super(actor);
		
		// Created in the constructor so doPlay can reach it before startUpdates adds the physics
		// listener.
		timer = new Timer(33);
	}

	@Override
	protected void doFinish() {
		getHorse().getRedrawSignal().remove(updateListener);
		timer.getOnTick().remove(physicsListener);
		timer.stop();
		timer = null;
	}
	
	private void beginJump() {
		// Keeps a second jump sequence from starting while one is in progress.
		if (jumping) return;
		
		SequenceScript group = new  SequenceScript();
		group.add(new HorseStartWalkScript(getHorse()));

		HorseStepScript stepScript = new HorseStepScript(getHorse());
		stepScript.setFrameCount(100);
		// A step count of -1 makes HorseStepScript repeat steps with no limit.
		stepScript.setStepCount(-1);
		group.add(stepScript);
		jumping = true;
		runSubScript(group);	
	}

	private void endJump() {
		if (!jumping) return;
		
		SequenceScript group = new  SequenceScript();
		// The TrackScript from startPendingTween is placed in the sequence and is not started
		// here.
		TrackScript walkScript = getHorse().startPendingTween();
		walkScript.onFinishCallback = idleAfterListener;
		group.add(walkScript);
		
		group.add(new HorseHoldScript(getHorse()));
		jumping = false;
		runSubScript(group);		
	}
	
	private void syncTimer() {		
		timer.setRunning(myIsPlay);
	}
	
	@Override
	protected void doPlay(boolean value) {
		if (value) {
			lastTime = System.currentTimeMillis();
		}
		syncTimer();
	}
	
	@Override
	protected void doStart() {
		SequenceScript group = new  SequenceScript();
		HorseSprite horse = getHorse();
		
		if (horse.direction != 0) {
			group.add(new HorseRunScript(horse));
		}

		// 4 = head down
		if (targetState != 0 && horse.headDown != (targetState == 4)) {
			HorseHeadDownScript headDownScript = new HorseHeadDownScript(horse);
			headDownScript.targetState = targetState;
			group.add(headDownScript);
		}
		
		if (group.size() != 0) {
			runSubScript(group, startListener);
		} else {
			startUpdates();
		}
		
	}
	
	/**
	 * Landing is handled before a queued jump, so an old jump ends before a new one begins in the
	 * same pass.
	 */
	private void processPending() {
		if (landing) {
			landing = false;
			endJump();
		}
		
		if (jumpQueued) {
			jumpQueued = false;
			beginJump();
		}
	}

	private void startUpdates() {
		timer.getOnTick().add(physicsListener);
		syncTimer();
		// Set after the timer is told to run, so the first tick's dt counts from this point.
		lastTime = System.currentTimeMillis();
		
		getHorse().getRedrawSignal().add(updateListener);
		started = true;
		beginJump();
	}
	
	public void requestJump() {
		if (!started)
			return;
		
		// The speed is reset even mid-jump, so a request in the air renews the push without
		// starting a new sequence.
		verticalSpeed = -5;
		if (jumping) return;
		jumpQueued = true;
		
		// Without a stage, the request waits for the next redraw to reach processPending.
		if (actor.getStage() != null) {
			processPending();
		}
	}
	
	public void setPeakHeight(float value) {
		peakHeight = value;
	}

}
