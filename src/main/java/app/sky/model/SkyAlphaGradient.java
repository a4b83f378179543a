/*
 * Shared gradient giving an alpha value from three stops: 0.37 at position 0, rising to 0.5 at 8,
 * then holding 0.5 up to 25.
 */
package app.sky.model;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class SkyAlphaGradient extends Gradient {
    public static SkyAlphaGradient instance = new SkyAlphaGradient();

    public SkyAlphaGradient() {
        super(createStops());
    }

    private static GradientPoint[] createStops() {
        return new GradientPoint[]{new GradientPoint(0.0f, Float.valueOf(0.37f)), new GradientPoint(8.0f, Float.valueOf(0.5f)), new GradientPoint(25.0f, Float.valueOf(0.5f))};
    }
}
