/*
 * Adds the station ambient loop to the context when built; dispose() disables it and drops the
 * reference.
 */
package yo.lib.sound.station;

import app.render.sound.LoopEffect;

import yo.lib.sound.UniversalSoundContext;

/**
 * The station background loop; it plays with the context and is released with it.
 */
public class StationAmbientSoundController {
	private LoopEffect loop;

	public StationAmbientSoundController(UniversalSoundContext context) {
		this.loop = new LoopEffect(context.soundManager, "yolib/station_ambient_loop_1");
		context.add(this.loop);
	}

	/**
	 * Only disables the loop and does not take it out of the context; the reference is null
	 * afterwards, so this must run at most once.
	 */
	public void dispose() {
		this.loop.setEnabled(false);
		this.loop = null;
	}
}
