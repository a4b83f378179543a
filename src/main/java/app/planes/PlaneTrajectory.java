package app.planes;

import lib.core.FloatRange;
import app.common.geom.LineSegment;
import rs.lib.util.RandomUtil;

public class PlaneTrajectory {
    private PlaneLayer scene;
    // a fixed angle in degrees (Float) or a FloatRange range to pick the angle from
    private Object angle;

    public PlaneTrajectory(PlaneLayer scene) {
        super();
        this.scene = scene;
        // Defaults to a fixed 5 degrees until setAngle is given a range.
        angle = 5f;
    }

    public void setAngle(Object value) {
        this.angle = value;
    }

    public LineSegment computeBounds() {
        float width = this.scene.getWidth();
        float height = this.scene.getHeight();
        float x1;
        float y1;
        float x2 = width;
        float y2 = height;
        float a;
        Object angle = this.angle;
        if (angle instanceof FloatRange) {
            FloatRange state = (FloatRange) angle;
            a = RandomUtil.range(state.getMin(), state.getMax());
        } else {
            a = (float) angle;
        }
        if (Math.random() < 0.3f) {
            // start at a random x on the y = 0 line and fly towards the farther side
            x1 = (float) (Math.random() * width);
            if (!(x1 < width / 2)) {
                // Mirrors the angle about 90 degrees, e.g. 5 becomes 175, so the plane flies left.
                a += (90 - a) * 2;
                x2 = 0;
            }
            y1 = 0;
        }
        else {
            if (Math.random() < 0.5) {
                x1 = 0;
                x2 = width;
            } else {
                // flying from right to left mirrors the angle
                x1 = width;
                x2 = 0;
                a += (90.0f - a) * 2;
            }
            if (Math.random() < 0.5f) {
                // Keeps the start low enough that a 5-degree climb across the full width stays
                // inside the height.
                y1 = RandomUtil.range(0, Math.max(0, height - (float) (width * Math.tan(5 * Math.PI / 180))));
            }
            else {
                // A negative angle makes the path descend, so the start is placed at least half
                // the width's 5-degree rise down.
                a = -a;
                float minY = (float) (width / 2 * Math.tan(5 * Math.PI / 180));
                y1 = RandomUtil.range(minY, Math.max(minY, height));
            }
        }

        float k = (float) Math.tan(a * Math.PI / 180);
        if (k != 0) {
            // stop where the path would cross y = height
            float dy = height - y1;
            // Ends at the far side if the path stays within the height there, otherwise where it
            // reaches y = height.
            if ((x2 - x1) * k < dy) {
                y2 = (x2 - x1) * k + y1;
            }
            else {
                x2 = x1 + dy * (1 / k);
            }
        } else {
            y2 = (x2 - x1) * k + y1;
        }
        float base_y = this.scene.getY();
        // Both ends are shifted by the layer's y so the segment is in the layer's own coordinates.
        y1 -= base_y;
        y2 -= base_y;
        return new LineSegment(x1, y1, x2, y2);
    }
}
