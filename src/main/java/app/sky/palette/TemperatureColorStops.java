/*
 * A four-point color gradient from 0x172E60 at -10 through 0xFAD9D9 at 5 to white, which holds
 * from 8 through 25.
 */
package app.sky.palette;

import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

public class TemperatureColorStops extends ColorGradient {
	public TemperatureColorStops() {
		super(stops());
	}

	private static GradientPoint[] stops () {
		return new GradientPoint[] {new GradientPoint(-10, 0x172E60), new GradientPoint(5, 0xFAD9D9),
				new GradientPoint(8, 0xFFFFFF), new GradientPoint(25, 0xFFFFFF)};
	}
}
