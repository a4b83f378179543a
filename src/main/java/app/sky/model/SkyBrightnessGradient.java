/*
 * Shared gradient that SkyModel.getSunBrightness reads at the sun's elevation; its values fall
 * from 150 at -12 through 140 at 4 to 60 at 9.
 */
package app.sky.model;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class SkyBrightnessGradient extends Gradient {
    public static SkyBrightnessGradient instance = new SkyBrightnessGradient();

    public SkyBrightnessGradient() {
        super(createStops());
    }

    private static GradientPoint[] createStops() {
        return new GradientPoint[]{new GradientPoint(-12.0f, 150.0f), new GradientPoint(4.0f, 140.0f), new GradientPoint(9.0f, 60.0f)};
    }
}
