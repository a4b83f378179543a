/*
 * Runs a takeoff as two states, running then flying. doStart places the sprite runDistance (three
 * seconds of travel) beyond its entry edge and picks a random liftThreshold if none was set. Each
 * tick the sprite moves by vx, and r, the distance from the stage centre along the direction of
 * travel, is measured. The plane speeds up while x is inside (minX, maxX). Past liftThreshold it
 * climbs and pitches up. It finishes once r exceeds half the stage plus runDistance. An engine
 * loop pans with x and fades over that last stretch.
 */
package app.landscape.planes;

import rs.lib.mp.Debug;

import engine.core.Log2;
import app.render.sound.EffectSource;
import app.render.sound.LoopEffect;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.util.MathUtil;
import rs.lib.util.RandomUtil;

public class PlaneTakeoffMotion extends PlaneMotion {

	private float runDistance;
	private LoopEffect engineSound;

	private String state = "running";

	public float minX = 0;
	public float maxX = 100;

	/**
	 * NaN means unset; setLiftThreshold before start overrides the random choice in doStart.
	 */
	private float liftThreshold = Float.NaN;

	private float stageWidth = 0;

	public PlaneTakeoffMotion (PlanePart plane) {
		super(plane);
		stageWidth = plane.getLandscape().getViewWidth();
	}

	@Override
	protected void onTick (Event event) {
		float s = plane.getViewScale();
		TweenedDisplayObject sprite = getSprite();

		long t = System.currentTimeMillis();
		float dt = (t - lastTime) / Debug.timeScale;
		lastTime = t;

		float dxx = sprite.vx * dt / 1000f;
		float newX = sprite.getWorldX() + dxx;
		sprite.setWorldX(newX);

		// Distance from the stage center along the direction of motion
		float r = sprite.getWorldX() - stageWidth / 2;
		// With stageWidth 800, x at 600 and moving left, r becomes -200: the plane is still 200
		// short of the centre.
		if (dxx < 0) r = -r;

		float absR = Math.abs(r);
		float maxBottomSize = stageWidth / 2;

		boolean isLanding = newX > minX && newX < maxX;

		if (isLanding) {
			// Acceleration is 45.9375*s units per second squared along the motion: a 100 ms step
			// at s=1 adds about 4.59 to the speed.
			float v = 45.9375f * dt / 1000f * s;
			float dvx = dxx < 0 ? -v : v;
			sprite.vx += dvx;
		}

		if (state == "running") {
			if (r > liftThreshold) {
				state = "flying";
			}
		} else if (state == "flying") {
			if (r > maxBottomSize + runDistance) {
				finish();
				return;
			}
			// The vertical step is scaled by 0.7 and s, and vy falls by 300*s per second, so the
			// upward speed grows each tick.
			float dyy = sprite.vy * dt / 1000 * 0.7f * s;
			float newY = sprite.getWorldY() + dyy;
			float ddyy = -300 * dt / 1000f * s;
			sprite.vy += ddyy;

			sprite.setWorldY(newY);

			float s0 = -5 * s;
			float s1 = 850 * s;
			// Progress past the lift point over -5s..850s is mapped to a pitch of 0..5.25 degrees.
			float angle = MathUtil.mapCurve(r - liftThreshold, s0, s1, 0, 5.25f);
			if (dxx > 0) angle = -angle;
			sprite.setRotation((float)(angle * Math.PI / 180));
		}

		if (engineSound != null) {
			float pan = sprite.getWorldX() / stageWidth * 2 - 1;
			float volume = 0.8f;
			// Volume stays at 0.8 within half a stage of the centre, then fades linearly: with
			// stage 800, runDistance 300 and absR 550 it is 0.8 * (1 - 150/300) = 0.4.
			if (absR > stageWidth / 2) volume *= 1 - (absR - maxBottomSize) / runDistance;
			engineSound.setPan(pan);
			engineSound.setVolume(volume);
		}

	}

	@Override
	protected void doFinish () {
		if (engineSound != null) {
			engineSound.dispose();
			engineSound = null;
		}

	}

	@Override
	protected void doPlay (boolean flag) {
		super.doPlay(flag);
		if (flag) lastTime = System.currentTimeMillis();
		if (engineSound != null) engineSound.setPlay(flag);
	}


	@Override
	protected void doStart () {
		lastTime = System.currentTimeMillis();

		if (Float.isNaN(liftThreshold)) {
			// Between -400 and 100, so lift-off can begin before or after the centre; this value
			// is not scaled by s.
			liftThreshold = RandomUtil.between(-400, 100);
		}
		// Three seconds of travel: vx 200 gives 600.
		runDistance = Math.abs(getSprite().vx) * 3000 / 1000;
		// A rightward plane starts at -runDistance and a leftward one at stageWidth + runDistance.
		getSprite().setWorldX(getSprite().vx > 0 ? -runDistance : stageWidth + runDistance);

		EffectSource effectSource = plane.getSoundManager();
		if (effectSource != null) {
			engineSound = new LoopEffect(effectSource, "yolib/jet1_loop.ogg");
			engineSound.loopCount = 1;
			engineSound.setPlay(isPlay());
			engineSound.setLoop(true);
		}

	}

	public void setLiftThreshold (float value) {
		liftThreshold = value;
	}

}
