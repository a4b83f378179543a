/*
 * Shared gradient that SkyModel.getMoonHeight reads at the compressed moon altitude; its values
 * step down from 50 at -12 through 40 at 4 to 30 at 9.
 */
package app.sky.model;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class SkyVerticalGradient extends Gradient {
    public static SkyVerticalGradient instance = new SkyVerticalGradient();

    public SkyVerticalGradient() {
        super(createPoints());
    }

    private static GradientPoint[] createPoints() {
        return new GradientPoint[]{new GradientPoint(-12.0f, 50.0f), new GradientPoint(4.0f, 40.0f), new GradientPoint(9.0f, 30.0f)};
    }
}
