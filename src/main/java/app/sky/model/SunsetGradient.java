/*
 * Holds sky colours keyed by sun elevation. Each of its seven stops maps an elevation in degrees
 * to a vertical list of colour points positioned from 0 at the top to 255 at the bottom. stopsAt
 * finds the two stops around an elevation, samples both lists with colorAt at shared positions and
 * mixes them; dayColor reads the highest stop's top or bottom colour.
 */
package app.sky.model;

import java.util.ArrayList;
import java.util.TreeSet;

import engine.core.GradientPoint;
import app.common.color.stops.ColorPoint;
import engine.core.Gradient;
import kit.core.color.ColorUtil;
import engine.core.color.gradient.ColorStop;

public final class SunsetGradient extends Gradient {
    public SunsetGradient () {
        super(buildStops());
    }

    /**
     * Rebuilt on each call. The points in each list are in rising position order, which colorAt's
     * scan relies on, and repeated positions form zero-width ranges.
     */
    private static GradientPoint[] buildStops () {
        ArrayList<GradientPoint> stops = new ArrayList();
        ArrayList stopColors;

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x000A19, 0f));
        stopColors.add(new ColorPoint(0x001964, 255f));
        stopColors.add(new ColorPoint(0x001964, 255f));
        stops.add(new GradientPoint(-15, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x000A19, 0f));
        stopColors.add(new ColorPoint(0x00195F, 125f));
        stopColors.add(new ColorPoint(0x004B7D, 255f));
        stopColors.add(new ColorPoint(0x004B7D, 255f));
        stops.add(new GradientPoint(-8, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x051423, 0f));
        stopColors.add(new ColorPoint(0x0A2341, 84f));
        stopColors.add(new ColorPoint(0x19285E, 168f));
        stopColors.add(new ColorPoint(0x9B3737, 255f));
        stops.add(new GradientPoint(-6, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x013764, 0f));
        stopColors.add(new ColorPoint(0x204664, 96f));
        stopColors.add(new ColorPoint(0x204664, 96f));
        stopColors.add(new ColorPoint(0xF9825F, 255f));
        stops.add(new GradientPoint(-1, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x486E95, 0f));
        stopColors.add(new ColorPoint(0xF59363, 255f));
        stopColors.add(new ColorPoint(0xF59363, 255f));
        stops.add(new GradientPoint(3, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x055AB4, 0f));
        stopColors.add(new ColorPoint(0x87C3C3, 255f));
        stops.add(new GradientPoint(6, stopColors));

        stopColors = new ArrayList();
        stopColors.add(new ColorPoint(0x0669CB, 0f));
        stopColors.add(new ColorPoint(0x90D8FF, 255f));
        stops.add(new GradientPoint(25, stopColors));

        return stops.toArray(new GradientPoint[stops.size()]);
    }

    /**
     * The sky's vertical gradient for a sun elevation: the two stops around it sampled at the
     * positions of the one with more points and mixed by where the elevation falls between them.
     */
    public ArrayList<ColorStop> stopsAt(float elevation) {
        ArrayList<Float> positions = getPositions();
        ArrayList<Object> values = getValues();
        int last = positions.size() - 1;
        int i = 0;
        // Finds the last stop at or below the elevation, e.g. 0 degrees stops at -1, with 3 as its
        // neighbour; below -15 it stays at the first stop and above 25 it reaches the last.
        while (i < last && positions.get(i + 1) <= elevation) {
            i++;
        }
        ArrayList a = (ArrayList) values.get(i);
        ArrayList b = (ArrayList) values.get(Math.min(i + 1, last));
        float t = 0f;
        // Continuing the example, t = (0 - -1) / (3 - -1) = 0.25; at or beyond either end t is 0,
        // so the end stop's colours are used unmixed.
        if (i < last && elevation > positions.get(i)) {
            t = (elevation - positions.get(i)) / (positions.get(i + 1) - positions.get(i));
        }
        // A TreeSet sorts the positions and drops repeats, so the four points at -1 (0, 96, 96,
        // 255) give three stops.
        TreeSet<Float> at = new TreeSet<>();
        // the positions of the stop with more points: the sky's colour quads draw at most four stops
        for (Object p : a.size() >= b.size() ? a : b) at.add(((ColorPoint) p).position);
        ArrayList<ColorStop> result = new ArrayList<>();
        for (float position : at) {
            result.add(new ColorStop(ColorUtil.mix(colorAt(a, position), colorAt(b, position), t), position, 1f));
        }
        return result;
    }

    /**
     * Interpolates linearly between the surrounding points and clamps to the first and last
     * colours; a zero-width range returns the later point's colour. E.g. position 48 in the -1
     * list lies halfway between its points at 0 and 96.
     */
    private static int colorAt(ArrayList points, float position) {
        ColorPoint first = (ColorPoint) points.get(0);
        if (position <= first.position) return first.color;
        for (int i = 1; i < points.size(); i++) {
            ColorPoint p = (ColorPoint) points.get(i);
            if (position <= p.position) {
                ColorPoint prev = (ColorPoint) points.get(i - 1);
                float range = p.position - prev.position;
                return range <= 0 ? p.color : ColorUtil.mix(prev.color, p.color, (position - prev.position) / range);
            }
        }
        return ((ColorPoint) points.get(points.size() - 1)).color;
    }

    /** The top (or bottom) color of the highest sun's stop. */
    static int dayColor(boolean top) {
        GradientPoint[] stops = buildStops();
        ArrayList points = (ArrayList) stops[stops.length - 1].value;
        return ((ColorPoint) points.get(top ? 0 : points.size() - 1)).color;
    }
}
