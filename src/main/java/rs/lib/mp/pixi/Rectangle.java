/*
 * Stores a position and a size and computes edges, area, hit tests and overlap from them. Width
 * and height are used as given and are never normalized when negative.
 */
package rs.lib.mp.pixi;

/**
 * An axis-aligned rectangle: bounds, clips and hit areas of display objects.
 */
public class Rectangle {
	private float x;
	private float y;
	private float width;
	private float height;

	public Rectangle() {
		this(0, 0, 0, 0);
	}

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return this.x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return this.y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return this.width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return this.height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void set(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getLeft() {
		return x;
	}

	public float getTop() {
		return y;
	}

	public float getRight() {
		return x + width;
	}

	public float getBottom() {
		return y + height;
	}

	public float getArea() {
		return this.width * this.height;
	}

	public boolean contains(float px, float py) {
		// The test is half-open: the left and top edges are inside and the right and bottom edges
		// are not, so (0,0,10,10) does not contain (10,5).
		return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
	}

	public boolean intersects(Rectangle r) {
		// Strict comparisons mean that rectangles which only touch along an edge do not intersect.
		return r.x < this.x + this.width && this.x < r.x + r.width && r.y < this.y + this.height && this.y < r.y + r.height;
	}

	/**
	 * The common part of the two, or an empty rectangle at 0,0 when they do not meet.
	 */
	public Rectangle intersection(Rectangle r) {
		float x0 = Math.max(this.x, r.x);
		float y0 = Math.max(this.y, r.y);
		float x1 = Math.min(this.x + this.width, r.x + r.width);
		float y1 = Math.min(this.y + this.height, r.y + r.height);
		// For (0,0,10,10) with (5,5,10,10), x0 and y0 are 5 and x1 and y1 are 10, giving
		// (5,5,5,5); edges that only touch give x1 == x0 and the empty result.
		if (x1 <= x0 || y1 <= y0) return new Rectangle();
		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	@Override
	public String toString() {
		return "x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height;
	}
}
