package kit.core.color;

/** An rgb color with its alpha apart, 0 to 1. */
public class AlphaColor {
	public int color;
	public float alpha;

	public AlphaColor() {
	}

	public AlphaColor(int color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}
}
