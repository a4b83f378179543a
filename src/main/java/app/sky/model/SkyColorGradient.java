/*
 * Shared colour gradient that SkyModel.getSunSkyColor samples at the sun's elevation. It has eight
 * stops from -12 to 25, and the last three share one colour, so the value stays the same between 5
 * and 25.
 */
package app.sky.model;

import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

public class SkyColorGradient extends ColorGradient {
    public static SkyColorGradient instance = new SkyColorGradient();

    public SkyColorGradient() {
        super(createStops());
    }

    private static GradientPoint[] createStops() {
        return new GradientPoint[]{new GradientPoint(-12.0f, 15562020), new GradientPoint(-2.0f, 15170099), new GradientPoint(-1.0f, 16777164), new GradientPoint(2.5f, 16774042), new GradientPoint(4.0f, 16775096), new GradientPoint(5.0f, 16777215), new GradientPoint(12.0f, 16777215), new GradientPoint(25.0f, 16777215)};
    }
}
