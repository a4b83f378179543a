/*
 * Maps normalized brightness to rain alpha through the points (0, 0.3), (0.4, 0.45), (0.6, 0.9)
 * and (1, 1); DEFAULT is the shared instance.
 */
package app.weather.rain;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class RainCurve extends Gradient {
	
	public static RainCurve DEFAULT = new RainCurve();

	public RainCurve() {
		super(new GradientPoint[] {
			new GradientPoint(0, 0.3f),
			new GradientPoint(0.4f, 0.45f),
			new GradientPoint(0.6f, 0.9f),
			new GradientPoint(1, 1f)
		});
	}

}
