/*
 * Shared gradient whose value climbs steeply from 0 at -1 to 0.8 at 0, then rises only to 1.0 by
 * position 25.
 */
package app.sky.model;

import engine.core.Gradient;
import engine.core.GradientPoint;

public class SkyHazeGradient extends Gradient {
    public static SkyHazeGradient instance = new SkyHazeGradient();

    public SkyHazeGradient() {
        super(createStops());
    }

    private static GradientPoint[] createStops() {
        return new GradientPoint[]{new GradientPoint(-1.0f, Float.valueOf(0.0f)), new GradientPoint(0.0f, Float.valueOf(0.8f)), new GradientPoint(25.0f, Float.valueOf(1.0f))};
    }
}
