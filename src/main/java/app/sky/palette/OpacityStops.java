/*
 * Builds a fixed opacity gradient of six points, rising from 0.18 at position -12 to fully opaque
 * 1 at position 10.
 */
package app.sky.palette;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class OpacityStops extends Gradient {

	public OpacityStops() {
		super(stops());
	}
	
	private static GradientPoint[] stops() {
		return new GradientPoint[] {
				new GradientPoint(-12, 0.18f),
				new GradientPoint(-5, 0.20400001f),
				new GradientPoint(-3, 0.342f),
				new GradientPoint(2, 0.54f),
				new GradientPoint(5, 0.9f),
				new GradientPoint(10, 1f)
		};
	}

}
