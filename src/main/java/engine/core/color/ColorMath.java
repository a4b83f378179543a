/*
 * Static channel-by-channel blending of packed 32-bit colours, including the alpha byte.
 */
package engine.core.color;

public final class ColorMath {

	private ColorMath() {
	}

	/**
	 * Each of the four 8-bit channels moved from a toward b by t (0..1).
	 */
	public static int blend(int a, int b, float t) {
		int result = 0;
		for (int shift = 0; shift < 32; shift += 8) {
			// The unsigned shift keeps the top byte correct for colours with the sign bit set. For
			// example, channels 0 and 200 at t 0.5 give 100.
			int ca = (a >>> shift) & 0xFF;
			int cb = (b >>> shift) & 0xFF;
			int c = Math.round(ca + (cb - ca) * t);
			result |= (c & 0xFF) << shift;
		}
		return result;
	}

	/**
	 * The colour covered by overlay at the given alpha (0..1).
	 */
	public static int applyAlpha(int color, float alpha, int overlay) {
		return blend(color, overlay, alpha);
	}
}
