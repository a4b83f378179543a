package yo.lib.sound;

import app.render.sound.LoopEffect;

/**
 * Crickets: a loop that sounds on warm, dry evenings and nights outside winter.
 */
public class CricketSoundController {
	private final UniversalSoundContext context;
	private final LoopEffect loop;

	public CricketSoundController(UniversalSoundContext context) {
		this.context = context;
		loop = new LoopEffect(context.soundManager, "yolib/crickets_loop_1.ogg");
		// off until the first update turns it on
		loop.setEnabled(false);
		context.add(loop);
	}

	/** Reads the context, so the context's readStageModel() must run first. */
	public void update() {
		UniversalSoundContext c = context;
		// from dusk (the sun 3 degrees below the horizon) until dawn, dry, above 10 degrees
		boolean on = !c.isWinterOrNaked() && c.sunElevation < -3 && c.rainIntensity == null
			&& (Float.isNaN(c.tem) || c.tem > 10);
		loop.setEnabled(on);
		if (on) {
			// louder when it is warmer: 0.2 at 10 degrees up to 0.5 from 25 degrees
			float t = Float.isNaN(c.tem) ? 15 : c.tem;
			loop.setVolume(0.2f + 0.3f * Math.min(1, (t - 10) / 15f));
		}
	}
}
