/*
 * Shared opacity gradient: 0 at -2, 0.8 from 1 through 4.5, and 1.0 at 8, so a flat middle stretch
 * sits between two rises.
 */
package app.sky.model;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class SkyOpacityGradient extends Gradient {
    public static SkyOpacityGradient instance = new SkyOpacityGradient();

    public SkyOpacityGradient() {
        super(createStops());
    }

    private static GradientPoint[] createStops() {
        return new GradientPoint[]{new GradientPoint(-2.0f, 0.0f), new GradientPoint(1.0f, Float.valueOf(0.8f)), new GradientPoint(4.5f, Float.valueOf(0.8f)), new GradientPoint(8.0f, Float.valueOf(1.0f))};
    }
}
