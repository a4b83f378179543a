/*
 * Grey-to-day colour gradient with four stops from -12 to 5, darkest grey at -12, ending at
 * SkyModel.dayColorTop; a shared instance is created when the class loads.
 */
package app.sky.model;

import engine.core.GradientPoint;
import engine.core.color.ColorGradient;

public class TwilightGradient extends ColorGradient {

    public static TwilightGradient instance = new TwilightGradient();

    public TwilightGradient () {
        super(buildStops());
    }

    private static GradientPoint[] buildStops () {
        return new GradientPoint[]{
                new GradientPoint(-12, 0x202020),
                new GradientPoint(-5, 0x404040),
                new GradientPoint(0, 0x808080),
                new GradientPoint(5, SkyModel.dayColorTop)
        };
    }
}
