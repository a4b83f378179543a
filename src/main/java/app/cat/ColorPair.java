/*
 * Holds a fill color and an outline color, where an outline of -1 means no stripe.
 */
package app.cat;

public class ColorPair {
	public int fillColor = 0;
	public int outlineColor = -1;

	public ColorPair (int fillColor) {
		this(fillColor, -1);
	}

	public ColorPair (int fillColor, int outlineColor) {
		this.fillColor = fillColor;
		this.outlineColor = outlineColor;
	}
}
