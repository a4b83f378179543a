/*
 * A plain mutable HSL holder that HslUtil.toHsl fills and toRgb reads; a new instance starts at 0,
 * 0, 0.
 */
package kit.core.color;

/**
 * A colour as hue (0..360), saturation and lightness (0..1).
 */
public class HslColor {
	private float hue;
	private float saturation;
	private float lightness;

	public float getHue() {
		return hue;
	}

	/**
	 * The setters store values as given, with no wrapping or clamping.
	 */
	public void setHue(float hue) {
		this.hue = hue;
	}

	public float getSaturation() {
		return saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getLightness() {
		return lightness;
	}

	public void setLightness(float lightness) {
		this.lightness = lightness;
	}
}
