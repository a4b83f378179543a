/*
 * Mutable pair of an int colour and a float position; both fields are public and unchecked.
 */
package app.common.color.stops;

/**
 * A colour at a position.
 */
public class ColorPoint {
	public int color;
	public float position;

	public ColorPoint(int color, float position) {
		this.color = color;
		this.position = position;
	}
}
