/*
 * Runs a plane's landing as three states: flyIn, landing and taxi. Each tick, wall-clock time
 * scaled by Debug.timeScale moves the sprite. doStart reads the sprite's vx, pulls the sprite back
 * by four seconds of travel and opens a looping landing sound. The plane switches to landing once
 * it passes the entry end of [minX, maxX], descends with vy to groundY and screeches. It then
 * taxis, slowing down, until it passes the far end and calls finish. The sound pans with x; its
 * volume rises during fly-in and falls while braking. doFinish disposes the sound.
 */
package app.landscape.planes;

import rs.lib.mp.Debug;

import engine.core.Log2;
import app.render.sound.EffectSource;
import app.render.sound.LoopEffect;
import app.render.sound.SnortEffect;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.util.MathUtil;

public class PlaneLandingMotion extends PlaneMotion {

	private LoopEffect landingSound;

	private float flyInDistance;
	/**
	 * The state is compared with ==, which holds only because every assignment uses the same
	 * string literals.
	 */
	private String state = "flyIn";
	public float minX = 0;
	public float maxX = 100;
	public float groundY = 0;
	/**
	 * NaN until the first taxi tick, which records where taxiing began so the tilt can fade with
	 * distance from it.
	 */
	private float taxiStartX = Float.NaN;

	private float stageWidth = 0;

	public PlaneLandingMotion (PlanePart plane) {
		super(plane);
		stageWidth = plane.getLandscape().getViewWidth();
	}

	private void playScreech () {
		PlanesScene landscape = plane.getPlaneLandscape();
		SnortEffect planeRenderer = landscape.getPlaneRenderer();
		if (planeRenderer != null) {
			SnortEffect.SoundEffect soundEffect = planeRenderer.getSound("yolib/tire_screech_1");
			soundEffect.volume = 0.2f;
			soundEffect.play();
		}
	}


	@Override
	protected void onTick (Event event) {
		float s = plane.getViewScale();
		TweenedDisplayObject sprite = getSprite();
		long t = System.currentTimeMillis();
		// Elapsed milliseconds are divided by the debug time scale: 32 ms with timeScale 2 becomes
		// a 16 ms step.
		float dt = (t - lastTime) / Debug.timeScale;

		lastTime = t;
		float dxx = sprite.vx * dt / 1000f;
		sprite.setWorldX(sprite.getWorldX() + dxx);

		float xAmount = 1;
		float tilt = 0;
		if (state == "flyIn") {
			float d;
			// d is the distance still to go before the plane reaches the near end of the runway
			// span in its direction of travel.
			if (sprite.vx > 0)
				d = minX - getSprite().getWorldX();
			else
				d = getSprite().getWorldX() - maxX;

			xAmount = 1;
			// The volume factor rises as the plane nears the runway: with flyInDistance 400 and d
			// 100 it is 0.75.
			if (d < flyInDistance) xAmount = 1 - d / flyInDistance;
			if (d < 0) state = "landing";
		} else if (state == "landing") {
			float dyy = sprite.vy * dt / 1000;
			sprite.setWorldY(sprite.getWorldY() + dyy);
			// Height above ground over 0..400*s is mapped to a tilt of 2..10 degrees, and the tilt
			// is dropped to 0 once the descent speed is below 20*s.
			tilt = MathUtil.mapCurve(groundY - sprite.getWorldY(), 0, 400 * s, 2f, 10f);
			if (sprite.vy < 20 * s) tilt = 0;
			// Touchdown counts only while vy is positive, i.e. moving toward groundY; y is then
			// clamped so the plane never sinks below the ground.
			if (sprite.vy > 0 && sprite.getWorldY() >= groundY) {
				sprite.setWorldY(groundY);
				state = "taxi";
				playScreech();
			}
		} else if (state == "taxi") {
			float d;
			if (sprite.vx > 0)
				d = maxX - getSprite().getWorldX();
			else
				d = getSprite().getWorldX() - minX;

			// Over the last 200*s before the far end the volume fades linearly: at s=1 and d=50
			// the factor is 0.25.
			float taxiBreakDistance = 200 * s;
			if (d < taxiBreakDistance) xAmount = d / (taxiBreakDistance);
			if (d < 0) {
				finish();
				return;
			}
			if (Float.isNaN(taxiStartX)) {
				taxiStartX = sprite.getWorldX();
				tilt = 2;
			} else {
				tilt = MathUtil.mapCurve(Math.abs(sprite.getWorldX() - taxiStartX), 0, taxiBreakDistance, 2f, 0f);
			}
			// The 0.991 factor is applied per tick, not per second, so braking depends on frame
			// rate and stops once speed falls to 150*s.
			if (Math.abs(sprite.vx) > 150 * s) {
				sprite.vx *= 0.991f;
			}
		}

		// The nose is tilted in the direction of motion, and the result is converted from degrees
		// to radians.
		if (dxx > 0) tilt = -tilt;
		sprite.setRotation((float)(tilt * Math.PI / 180));

		if (landingSound != null) {
			// Pan runs from -1 at x=0 to 1 at x=stageWidth, and the volume peaks at 0.12.
			float pan = sprite.getWorldX() / stageWidth * 2 - 1;
			float volume = (float)(xAmount * 0.12);
			landingSound.setPan(pan);
			landingSound.setVolume(volume);
		}

	}

	@Override
	protected void doFinish () {
		if (landingSound != null) {
			landingSound.dispose();
			landingSound = null;
		}

	}

	@Override
	protected void doPlay (boolean flag) {
		super.doPlay(flag);
		// lastTime is reset on resume so the paused interval is not applied as one large step.
		if (flag) lastTime = System.currentTimeMillis();
		if (landingSound != null) landingSound.setPlay(flag);
	}


	@Override
	protected void doStart () {
		lastTime = System.currentTimeMillis();

		// The sprite is shifted back by four seconds of travel against its motion: vx 100 puts it
		// 400 units back.
		flyInDistance = Math.abs(getSprite().vx) * 4000 / 1000;
		getSprite().setWorldX(getSprite().getWorldX() + (getSprite().vx > 0 ? -flyInDistance : flyInDistance));

		EffectSource effectSource = plane.getSoundManager();
		if (effectSource != null) {
			landingSound = new LoopEffect(effectSource, "yolib/landing_full");
			// The sound starts silent; onTick sets its volume from the plane's position.
			landingSound.setVolume(0);
			landingSound.setPlay(isPlay());
			landingSound.setLoop(true);
		}
	}

}
