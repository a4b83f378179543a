/*
 * Overrides only the mixing step, so lookup, end holding and bracketing stay in Gradient. Every
 * point value must be an Integer, or the cast fails.
 */
package engine.core.color;

import engine.core.Gradient;
import engine.core.GradientPoint;

/**
 * A gradient of colours: each channel is interpolated linearly.
 */
public class ColorGradient extends Gradient {

	public ColorGradient(GradientPoint[] points) {
		super(points);
	}

	@Override
	protected Object mixValues(Object a, Object b, float t) {
		return ColorMath.blend((Integer) a, (Integer) b, t);
	}
}
