/*
 * Turns the frog loop on or off from the shared sound context and halves its volume in rain that
 * is not heavy.
 */
package yo.lib.sound;

import app.render.sound.LoopEffect;

/**
 * Frogs by the pond: a loop that sounds in the warm seasons from sunset into the night, when it is
 * not raining hard.
 */
public class PondSoundController {
	private final UniversalSoundContext context;
	private final LoopEffect loop;

	public PondSoundController(UniversalSoundContext context) {
		this.context = context;
		loop = new LoopEffect(context.soundManager, "yolib/pond_loop_1.ogg");
		// off until the first update turns it on
		loop.setEnabled(false);
		context.add(loop);
	}

	/** Reads the context, so the context's readStageModel() must run first. */
	public void update() {
		UniversalSoundContext c = context;
		// Unlike the crickets, an unknown temperature (NaN) lets the frogs sound; the sun must be
		// below 2 degrees, and only heavy rain silences them.
		boolean on = !c.isWinterOrNaked() && c.sunElevation < 2 && !"heavy".equals(c.rainIntensity)
			&& (Float.isNaN(c.tem) || c.tem > 5);
		loop.setEnabled(on);
		if (on) {
			// 0.4 when dry and 0.2 in light or regular rain.
			loop.setVolume(c.rainIntensity == null ? 0.4f : 0.2f);
		}
	}
}
