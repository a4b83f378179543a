/*
 * Evaluates a sorted list of ColorStop at a position into a caller-given ColorAlpha, blending the
 * colour with ColorMath and the alpha linearly.
 */
package engine.core.color.gradient;

import java.util.List;

import engine.core.color.ColorAlpha;
import engine.core.color.ColorMath;

public final class GradientUtil {

	private GradientUtil() {
	}

	/**
	 * The colour and alpha of the stops at position, into result; null outside the stops.
	 */
	public static ColorAlpha interpolate(List<ColorStop> stops, float position, ColorAlpha result) {
		// Needs a non-empty list; when the position is out of range, result is left untouched.
		ColorStop first = stops.get(0);
		ColorStop last = stops.get(stops.size() - 1);
		if (position < first.position || position > last.position) {
			return null;
		}
		for (int i = 1; i < stops.size(); i++) {
			ColorStop b = stops.get(i);
			// With stops at 0 and 1, position 0.25 gives t 0.25 for both the colour and the alpha.
			if (position < b.position && position >= stops.get(i - 1).position) {
				ColorStop a = stops.get(i - 1);
				float t = (position - a.position) / (b.position - a.position);
				return set(result, ColorMath.blend(a.color, b.color, t), a.alpha + (b.alpha - a.alpha) * t);
			}
		}
		// For a sorted list, this line is reached at the last stop's exact position.
		return set(result, last.color, last.alpha);
	}

	private static ColorAlpha set(ColorAlpha result, int color, float alpha) {
		result.color = color;
		result.alpha = alpha;
		return result;
	}
}
