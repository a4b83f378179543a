/*
 * Enables the sheep loop while the sun is above the horizon and it is dry, and applies the public
 * pan on every update.
 */
package yo.lib.sound;

import app.render.sound.LoopEffect;

/**
 * A flock of sheep heard by day outside winter and the naked season, hushed by rain; pan places
 * it between the left (-1) and right (1) channel.
 */
public class SheepFlockSoundController {
	public float pan = 0;
	private final UniversalSoundContext context;
	private final LoopEffect loop;

	public SheepFlockSoundController(UniversalSoundContext context) {
		this.context = context;
		this.loop = new LoopEffect(context.soundManager, "yolib/sheep_flock_loop_1");
		context.add(this.loop);
	}

	/**
	 * Reads the context, which readStageModel must have filled.
	 */
	public void update() {
		boolean on = context.sunElevation > 0 && !context.isWinterOrNaked() && context.rainIntensity == null;
		// Pan is set on every update, even while the loop is off, so a change to the field takes
		// effect at the next update.
		loop.setPan(pan);
		loop.setEnabled(on);
	}
}
