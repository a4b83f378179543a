/*
 * Converts between a packed colour with an alpha byte and a ColorAlpha, in both directions.
 */
package engine.core.color;

import kit.core.color.ColorUtil;

public final class MistColorUtil {

	private MistColorUtil() {
	}

	/**
	 * The colour into result: its alpha byte as the alpha, opaque where it has none.
	 */
	public static ColorAlpha mix(int color, ColorAlpha result) {
		int a = (color >>> 24) & 0xFF;
		result.color = color & 0xFFFFFF;
		// A zero alpha byte reads as opaque, so plain 0xRRGGBB values work; an alpha byte of 128
		// gives about 0.502.
		result.alpha = a == 0 ? 1f : a / 255f;
		return result;
	}

	/**
	 * As 0xAARRGGBB.
	 */
	public static int toInt(ColorAlpha c) {
		return ColorUtil.withAlpha(c.color, Math.max(0f, Math.min(1f, c.alpha)));
	}
}
