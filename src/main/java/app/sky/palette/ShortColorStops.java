/*
 * A two-point color gradient from the shared SkyColorStops.baseColor at position 0 to 0x264167 at
 * position 20.
 */
package app.sky.palette;

import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

public class ShortColorStops extends ColorGradient {
	public ShortColorStops() {
		super(stops());
	}

	private static GradientPoint[] stops () {
		return new GradientPoint[] {new GradientPoint(0, SkyColorStops.baseColor), new GradientPoint(20, 0x264167)};
	}

}
