/*
 * Records one pointer sample: its position and the millisecond clock time it was taken.
 */
package app.ball.model.physics;

import rs.lib.mp.pixi.Point;

public class TimedPoint {
    public long timestamp;
    public Point point;

    public TimedPoint(long timestamp, Point point) {
        this.timestamp = timestamp;
        this.point = point;
    }
}
