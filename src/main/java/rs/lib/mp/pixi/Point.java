/*
 * Mutable pair of float coordinates, passed as an in/out target by the conversion methods. set,
 * setXY and the two-argument constructor assign both values at once. copyFrom copies another
 * point's values.
 */
package rs.lib.mp.pixi;

import kotlin.jvm.internal.Intrinsics;

public final class Point {
	private float x;
	private float y;

	public final float getX() {
		return this.x;
	}

	public final float getY() {
		return this.y;
	}

	@Override
	public String toString() {
		return "x=" + this.x + ", y=" + this.y;
	}

	public final void setX(float x) {
		this.x = x;
	}

	public final void setY(float y) {
		this.y = y;
	}

	public Point(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	public Point() {
		this(0.0F, 0.0F);
	}

	public final void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public final void copyFrom(Point p) {
		Intrinsics.checkParameterIsNotNull(p, "p");
		this.x = p.x;
		this.y = p.y;
	}

	/** The distance from the origin. */
	public final float length() {
		// Euclidean length; for example, (3,4) gives 5.
		return (float) Math.sqrt(x * x + y * y);
	}

	public final void set(float x, float y) {
		setXY(x, y);
	}
}
