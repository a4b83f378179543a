/*
 * Moves the rider each tick by vx times delta, turns the "shatun" display by the bike's angle
 * while playing forward, and may switch between forward play and coasting every 2 to 8 seconds.
 * Once a target is set, x is clamped to it and the script finishes when x passes it; a normal
 * finish makes the man exit.
 */
package app.landscape.bike;

import app.creature2.ManCreature;
import app.creature2.ManAccessories;
import app.creature2.ManScriptBase;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

public class BikeRideScript extends ManScriptBase {
	private BikeLandscape bikeLandscape;
	private DisplayObject shatunBone;
	private float targetProgress = Float.NaN;
	/**
	 * -1 means no switching; doStart arms the timer only with an 80% chance and a positive speed.
	 */
	private float timeLeft = -1;
	private boolean playingForward = true;

	public BikeRideScript(ManCreature man, BikeLandscape bikeLandscape) {
		super(man);
		this.bikeLandscape = bikeLandscape;
	}

	private void resetTimer() {
		if (playingForward) {
			// range(2, 8) times 1000 gives a delay between 2000 and 8000 ms.
			timeLeft = (RandomUtil.range(2, 8)) * 1000;
		} else {
			timeLeft = (RandomUtil.range(2, 8)) * 1000;
		}
	}

	private void updatePlayState() {
		man.getBody().setEnabled(myIsPlay && playingForward);
	}

	public void setTarget(float value) {
		targetProgress = value;
	}

	@Override
	protected void doFinish() {
		if (myIsCancelled) {
			return;
		}
		man.exit();
	}

	@Override
	protected void doPlay(boolean play) {
		if (man.isDisposed()) {
			return;
		}
		updatePlayState();
	}

	@Override
	protected void doStart() {
		shatunBone = bikeLandscape.getRoot().findDob("shatun");
		((ManAccessories)man.getBody()).refresh();
		updatePlayState();
		if (Math.random() < 0.8) {
			if (man.getSpeed() > 0 * man.alpha5 * man.getScaleX()) {
				resetTimer();
			}
		}
	}

	@Override
	protected void doTick(long delta) {
		man.setMappedX(man.getX() + man.vx * (float)delta);
		if (playingForward) {
			shatunBone.setRotation(shatunBone.getRotation() + bikeLandscape.angle * (float)delta);
		}
		if (timeLeft != -1) {
			timeLeft -= (float)delta;
			// With 500 left and a delta of 600, -100 remains, so the mode flips and a new delay is
			// drawn.
			if (timeLeft < 0) {
				ManAccessories accessories = (ManAccessories)man.getBody();
				playingForward = !playingForward;
				updatePlayState();
				resetTimer();
			}
		}

		if (Float.isNaN(targetProgress)) return;

		// In state 1 the target is reached from above, otherwise from below.
		if (man.getState() == 1) {
			if (man.getX() < targetProgress) {
				man.setMappedX(targetProgress);
				finish();
			}
		} else {
			if (man.getX() > targetProgress) {
				man.setMappedX(targetProgress);
				finish();
			}
		}
	}
}
