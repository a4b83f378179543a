/*
 * A plain mutable holder; the no-argument constructor leaves both values at 0.
 */
package base.core.geom;

/**
 * A width and a height.
 */
public class Size {
	public float width;
	public float height;

	public Size() {
	}

	public Size(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
