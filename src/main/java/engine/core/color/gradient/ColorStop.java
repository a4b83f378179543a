/*
 * A mutable stop read by GradientUtil.interpolate, which expects its stops sorted by position.
 */
package engine.core.color.gradient;

/**
 * A colour and alpha at a position of a gradient.
 */
public class ColorStop {
	public int color;
	public float position;
	public float alpha;

	public ColorStop(int color, float position, float alpha) {
		this.color = color;
		this.position = position;
		this.alpha = alpha;
	}
}
