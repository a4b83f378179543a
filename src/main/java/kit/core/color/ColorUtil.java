/*
 * Static channel arithmetic on packed colours. Every result built through rgb rounds and clamps
 * each channel to 0..255 and has a zero alpha byte. mix is the core; lerp, blend and the reordered
 * mix all call it. The float array and Palette methods hand off to VectorUtils and Palette.
 */
package kit.core.color;

import rs.lib.mp.color.VectorUtils;

/**
 * Operations on 0xRRGGBB colours (0xAARRGGBB where an alpha is given).
 */
public final class ColorUtil {

	private ColorUtil() {
	}

	private static int channel(int color, int shift) {
		// The mask keeps the signed shift correct for the alpha byte too: shift 24 gives a value
		// in 0..255.
		return (color >> shift) & 0xFF;
	}

	private static int rgb(float r, float g, float b) {
		return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static int clamp(float c) {
		// Rounds and then clamps: 300 becomes 255 and -4 becomes 0.
		return Math.max(0, Math.min(255, Math.round(c)));
	}

	/**
	 * From a toward b by t (0..1), each channel.
	 */
	public static int mix(int a, int b, float t) {
		return rgb(channel(a, 16) + (channel(b, 16) - channel(a, 16)) * t,
				channel(a, 8) + (channel(b, 8) - channel(a, 8)) * t,
				channel(a, 0) + (channel(b, 0) - channel(a, 0)) * t);
	}

	public static int mix(int a, float t, int b) {
		return mix(a, b, t);
	}

	public static int lerp(int a, float t, int b) {
		return mix(a, b, t);
	}

	public static int blend(int a, int b, float t) {
		return mix(a, b, t);
	}

	/**
	 * Each channel of a times the same channel of b, as fractions of 255.
	 */
	public static int multiply(int a, int b) {
		// Dividing by 255 keeps white neutral: 128 times 255 stays 128, and 128 times 128 gives
		// 64.
		return rgb(channel(a, 16) * channel(b, 16) / 255f, channel(a, 8) * channel(b, 8) / 255f,
				channel(a, 0) * channel(b, 0) / 255f);
	}

	/**
	 * Each channel times factor.
	 */
	public static int scale(int color, float factor) {
		// The result is clamped, so a factor of 1.5 on a 200 channel gives 255.
		return rgb(channel(color, 16) * factor, channel(color, 8) * factor, channel(color, 0) * factor);
	}

	/**
	 * Toward white by amount (0..1).
	 */
	public static int adjustBrightness(int color, float amount) {
		// An amount of 0.5 moves a 100 channel to 178 (177.5 rounded).
		return mix(color, 0xFFFFFF, amount);
	}

	/**
	 * Toward black by amount (0..1).
	 */
	public static int shade(int color, float amount) {
		return mix(color, 0x000000, amount);
	}

	/**
	 * The largest channel, 0..1.
	 */
	public static float getBrightness(int color) {
		return Math.max(channel(color, 16), Math.max(channel(color, 8), channel(color, 0))) / 255f;
	}

	/**
	 * The colour with an alpha byte from alpha (0..1).
	 */
	public static int withAlpha(int color, float alpha) {
		// An alpha of 0.5 gives 127.5, rounded to 128; alpha outside 0..1 is clamped.
		return (clamp(alpha * 255) << 24) | (color & 0xFFFFFF);
	}

	public static int applyAlpha(int color, float alpha) {
		return withAlpha(color, alpha);
	}

	/**
	 * argb laid over color, covering it by its alpha.
	 */
	public static int overlay(int color, int argb) {
		// An alpha byte of 0 leaves color as it is, and 255 gives argb's colour.
		return mix(color, argb & 0xFFFFFF, channel(argb, 24) / 255f);
	}

	public static void setColor(float[] ct, int color) {
		VectorUtils.setColor(ct, color);
	}

	public static void tint(float[] ct, int color, float amount) {
		VectorUtils.tint(ct, color, amount);
	}

	public static void combine(float[] a, float[] b) {
		VectorUtils.combine(a, b);
	}

	/** Tints the palette by color: each channel of what it shows is multiplied by color's. */
	public static void setColor(int color, rs.lib.mp.display.theme.Palette palette) {
		palette.setColor(color);
	}
}
