package app.render.sound;

/**
 * Where sound effects come from, with their volume from 0 to 1.
 */
public class EffectSource {
	private float volume = 1.0F;

	public float getVolume() {
		return this.volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}
}
