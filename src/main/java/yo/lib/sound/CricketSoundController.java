/*
 * Drives the cricket loop from the sound context: on during warm, dry nights, with a volume that
 * rises with the temperature.
 */
package yo.lib.sound;

import app.render.sound.LoopEffect;

/**
 * Crickets chirp on warm nights outside winter and the naked season, and keep quiet in rain.
 */
public class CricketSoundController {
	private final UniversalSoundContext context;
	private final LoopEffect loop;

	public CricketSoundController(UniversalSoundContext context) {
		this.context = context;
		this.loop = new LoopEffect(context.soundManager, "yolib/crickets_loop_1.ogg");
		context.add(this.loop);
	}

	/**
	 * Reads the context, which readStageModel must have filled. The loop is louder the warmer the
	 * night: quiet at 10 degrees, full at 25.
	 */
	public void update() {
		boolean night = context.sunElevation < -6;
		// An unknown temperature keeps the crickets silent.
		boolean warm = !Float.isNaN(context.tem) && context.tem >= 10;
		boolean on = night && warm && !context.isWinterOrNaked() && context.rainIntensity == null;
		loop.setEnabled(on);
		if (on) {
			// k runs from 0 at 10 degrees to 1 at 25 and is capped there: at 16, k = 0.4 and the
			// volume is 0.3 + 0.28 = 0.58, while at 30 it stays at 1.
			float k = Math.min(1, (context.tem - 10) / 15f);
			loop.setVolume(0.3f + 0.7f * k);
		}
	}
}
