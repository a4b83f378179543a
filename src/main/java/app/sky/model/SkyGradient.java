/*
 * Flattens SunsetGradient into a single-colour gradient at the same positions, each stop taking
 * the last colour of its vertical colour list.
 */
package app.sky.model;

import java.util.ArrayList;

import engine.core.Gradient;
import engine.core.GradientPoint;
import engine.core.color.ColorGradient;
import app.common.color.stops.ColorPoint;

public class SkyGradient extends ColorGradient {
    public SkyGradient () {
        super(buildStops());
    }

    private static GradientPoint[] buildStops() {
        Gradient source = new SunsetGradient();
        ArrayList<Float> positions = source.getPositions();
        ArrayList<Object> colorLists = source.getValues();

        int floatColor;
        int size = positions.size();
        GradientPoint[] stops = new GradientPoint[size];

        // Positions and values are parallel lists, read at the same index.
        for (int i = 0; i < size; ++i) {
            float position = positions.get(i);
            // For example, the stop at -6 takes 0x9B3737 and the stop at 25 takes 0x90D8FF.
            ArrayList stopColors = (ArrayList) colorLists.get(i);
            // the last color of each stop is used
            floatColor = ((ColorPoint) stopColors.get(stopColors.size() - 1)).color;
            stops[i] = new GradientPoint(position, floatColor);
        }

        return stops;
    }
}
