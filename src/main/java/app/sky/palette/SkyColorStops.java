/*
 * Builds a seven-point color gradient whose stops depend on Debug.enabled, which is read each time
 * an instance is constructed.
 */
package app.sky.palette;

import rs.lib.mp.Debug;
import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

public class SkyColorStops extends ColorGradient {
	public SkyColorStops() {
		super(stops());
	}
	
	private static GradientPoint[] stops() {
		// With debug on, the stops start at -12 and hold one color through position 1; otherwise
		// they start at -10 from baseColor. Both variants share the same stops from position 2
		// onward.
		return Debug.enabled ? new GradientPoint[] {
				new GradientPoint(-12, 0x3C5F7D),
				new GradientPoint(0, 0x3C5F7D),
				new GradientPoint(1, 0x3C5F7D),
				new GradientPoint(2, 0xAC7B57),
				new GradientPoint(4, 0xFAD9D9),
				new GradientPoint(7, 0xFFFFFF),
				new GradientPoint(25, 0xFFFFFF)}
				:
				new GradientPoint[] {
				new GradientPoint(-10, baseColor),
				new GradientPoint(-5, 0x563D2B),
				new GradientPoint(-3, 0x916748),
				new GradientPoint(2, 0xAC7B57),
				new GradientPoint(4, 0xFAD9D9),
				new GradientPoint(7, 0xFFFFFF),
				new GradientPoint(25, 0xFFFFFF)
		};
	}

	/**
	 * Shared start color that ShortColorStops also reads; its value is copied into the points when
	 * a gradient is built, so changing it affects only gradients built afterwards.
	 */
	static public int baseColor = 0x1D314D;
}
