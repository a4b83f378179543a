/*
 * A colour gradient over wind speed given by four stops at 0, 5, 10 and 20, in rising order;
 * finding colours between and beyond the stops is left to ColorGradient.
 */
package p.c.h.c.wave;

import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

/**
 * Water colour over the absolute wind speed (m/s): calm water is a dark mirror, wind whips it
 * lighter and greyer.
 */
public class AltColorRamp extends ColorGradient {
	public AltColorRamp() {
		super(new GradientPoint[] {new GradientPoint(0, 0x3A5A6E), new GradientPoint(5, 0x4F7384),
				new GradientPoint(10, 0x6E8C99), new GradientPoint(20, 0x8FA5AE)});
	}
}
