/*
 * A mutable position and value pair read by Gradient; changing a point changes what the gradient
 * holding it returns.
 */
package engine.core;

/**
 * A value at a position of a gradient: a Float, an Integer colour or any other object.
 */
public class GradientPoint {
	public float position;
	public Object value;

	public GradientPoint(float position, Object value) {
		this.position = position;
		this.value = value;
	}
}
