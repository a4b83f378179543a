/*
 * Both endpoints are final Point objects that the setters change in place. Delta, length and angle
 * are derived from them on every call, so the results follow later edits.
 */
package app.common.geom;

import rs.lib.mp.pixi.Point;

/**
 * A straight segment from start to end.
 */
public class LineSegment {
	public final Point start = new Point();
	public final Point end = new Point();

	public LineSegment(float x1, float y1, float x2, float y2) {
		setStart(x1, y1);
		setEnd(x2, y2);
	}

	public void setStart(float x, float y) {
		start.setX(x);
		start.setY(y);
	}

	public void setEnd(float x, float y) {
		end.setX(x);
		end.setY(y);
	}

	public float getDx() {
		return end.getX() - start.getX();
	}

	public float getDy() {
		return end.getY() - start.getY();
	}

	/**
	 * For a segment from (0,0) to (3,4), the length is 5.
	 */
	public float getLength() {
		return (float) Math.sqrt(getDx() * getDx() + getDy() * getDy());
	}

	/**
	 * The direction from start to end in degrees, -180..180 (0 along x, 90 along y).
	 */
	public float getAngle() {
		return (float) Math.toDegrees(Math.atan2(getDy(), getDx()));
	}
}
