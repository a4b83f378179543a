/*
 * On each update, switches one looping bird track on or off from the shared sound context and sets
 * its volume.
 */
package yo.lib.sound;

import app.render.sound.LoopEffect;

/**
 * Birds sing by day outside winter and the naked season, loudest in the morning chorus while the
 * sun rises; rain and strong wind hush them.
 */
public class BirdMultiSoundController1 {
	private final UniversalSoundContext context;
	private final LoopEffect loop;

	public BirdMultiSoundController1(UniversalSoundContext context) {
		this.context = context;
		this.loop = new LoopEffect(context.soundManager, "yolib/birds_loop_1.ogg");
		context.add(this.loop);
	}

	/**
	 * Reads the context, which readStageModel must have filled.
	 */
	public void update() {
		// Daylight starts while the sun is still up to 3 degrees below the horizon.
		boolean day = context.sunElevation > -3;
		// An unknown wind speed (NaN) counts as calm; otherwise the speed must be under 10 in
		// either direction.
		boolean calm = Float.isNaN(context.windSpeed) || Math.abs(context.windSpeed) < 10;
		boolean on = day && calm && !context.isWinterOrNaked() && context.rainIntensity == null;
		loop.setEnabled(on);
		if (on) {
			// Full volume only while the sun is rising and below 20 degrees; the rest of the day
			// plays at half.
			boolean chorus = context.isSunRising && context.sunElevation < 20;
			loop.setVolume(chorus ? 1f : 0.5f);
		}
	}
}
