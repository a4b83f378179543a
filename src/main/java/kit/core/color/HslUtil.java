/*
 * Converts 0xRRGGBB colours to and from HslColor; the alpha byte is ignored on input and is zero
 * on output.
 */
package kit.core.color;

public final class HslUtil {

	private HslUtil() {
	}

	/**
	 * The 0xRRGGBB colour as HSL, into result, which is returned.
	 */
	public static HslColor toHsl(int color, HslColor result) {
		float r = ((color >> 16) & 0xFF) / 255f;
		float g = ((color >> 8) & 0xFF) / 255f;
		float b = (color & 0xFF) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float l = (max + min) / 2;
		float h = 0;
		float s = 0;
		float d = max - min;
		// Grey has no spread between channels, so hue and saturation stay 0.
		if (d != 0) {
			s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
			if (max == r) {
				// Adding 6 keeps the hue non-negative: magenta gives -1 + 6 = 5, which is 300
				// degrees.
				h = (g - b) / d + (g < b ? 6 : 0);
			} else if (max == g) {
				h = (b - r) / d + 2;
			} else {
				h = (r - g) / d + 4;
			}
			h *= 60;
		}
		result.setHue(h);
		result.setSaturation(s);
		result.setLightness(l);
		return result;
	}

	public static HslColor colorToHsl(int color, HslColor result) {
		return toHsl(color, result);
	}

	public static int hslToColor(HslColor hsl) {
		return toRgb(hsl);
	}

	public static int toRgb(HslColor hsl) {
		float s = hsl.getSaturation();
		float l = hsl.getLightness();
		float h = hsl.getHue() / 360f;
		float r;
		float g;
		float b;
		// Zero saturation means grey: every channel equals the lightness.
		if (s == 0) {
			r = g = b = l;
		} else {
			// Red, as hue 0, saturation 1 and lightness 0.5, gives q 1 and p 0, so the red channel
			// comes out as 255.
			float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
			float p = 2 * l - q;
			r = hueToChannel(p, q, h + 1f / 3);
			g = hueToChannel(p, q, h);
			b = hueToChannel(p, q, h - 1f / 3);
		}
		return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
	}

	private static float hueToChannel(float p, float q, float t) {
		// Wraps t into 0..1 once, which is enough because the offsets above are at most a third.
		if (t < 0) t += 1;
		if (t > 1) t -= 1;
		if (t < 1f / 6) return p + (q - p) * 6 * t;
		if (t < 1f / 2) return q;
		if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
		return p;
	}
}
