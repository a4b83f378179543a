package app.sky.model;

import java.util.ArrayList;

import app.common.GradientSource;
import app.common.GradientStop;
import app.common.color.ColorGradient;
import app.common.color.stops.ColorPoint;

/**
 * Flattens the multi-color sunset stops into a single-color gradient keyed by the same positions,
 * so both share one set of stop positions.
 */
public class SkyGradient extends ColorGradient {
    public SkyGradient () {
        super(buildStops());
    }

    private static GradientStop[] buildStops() {
        GradientSource source = new SunsetGradient();
        ArrayList<Float> positions = source.getPositions();
        ArrayList<Object> colorLists = source.getValues();

        int floatColor;
        int size = positions.size();
        GradientStop[] stops = new GradientStop[size];

        for (int i = 0; i < size; ++i) {
            float position = positions.get(i);
            // Raw cast; each value must be a non-empty list of ColorPoint or the index or cast
            // below throws.
            ArrayList stopColors = (ArrayList) colorLists.get(i);
            // the last color of each stop is used
            floatColor = ((ColorPoint) stopColors.get(stopColors.size() - 1)).color;
            stops[i] = new GradientStop(position, floatColor);
        }

        return stops;
    }
}
