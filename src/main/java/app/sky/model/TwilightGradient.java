package app.sky.model;

import app.common.GradientStop;
import app.common.color.ColorGradient;

/**
 * Positions read as sun altitude in degrees, from -12 up to 5.
 */
public class TwilightGradient extends ColorGradient {

    /**
     * Built eagerly at class load, so SkyModel.dayColorTop must already hold its value by then.
     */
    public static TwilightGradient instance = new TwilightGradient();

    public TwilightGradient () {
        super(buildStops());
    }

    private static GradientStop[] buildStops () {
        return new GradientStop[]{
                new GradientStop(-12, 0x202020),
                new GradientStop(-5, 0x404040),
                new GradientStop(0, 0x808080),
                new GradientStop(5, SkyModel.dayColorTop)
        };
    }
}
