/*
 * A mutable pair of a colour and a float alpha, filled in place by MistColorUtil and GradientUtil.
 */
package engine.core.color;

/**
 * A colour with an alpha.
 */
public class ColorAlpha {
	public int color;
	public float alpha;

	public ColorAlpha() {
	}

	public ColorAlpha(int color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}
}
