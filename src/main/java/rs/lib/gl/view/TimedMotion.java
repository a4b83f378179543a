/*
 * Holds a timestamp with a point and x and y offsets that start at zero.
 */
package rs.lib.gl.view;

import rs.lib.mp.pixi.Point;

public class TimedMotion {
	public long time;
	public Point payload;
	public float offsetX = 0;
	public float offsetY = 0;

	public TimedMotion(long time, Point p) {
        this.time = time;
        this.payload = p;
	}
}
