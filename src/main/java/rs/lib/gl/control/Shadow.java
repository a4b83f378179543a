/*
 * A value holder whose equals and hashCode use the same four fields, so equal shadows hash alike.
 * Anything that is not a Shadow, null included, is unequal, and both offsets start at 1.
 */
package rs.lib.gl.control;

/**
 * A text shadow: colour, alpha and offset from the text.
 */
public class Shadow {
	public int color;
	public float alpha;
	public float offsetX = 1;
	public float offsetY = 1;

	public Shadow(int color, float alpha) {
		this.color = color;
		this.alpha = alpha;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Shadow)) {
			return false;
		}
		Shadow s = (Shadow) o;
		return s.color == this.color && s.alpha == this.alpha && s.offsetX == this.offsetX && s.offsetY == this.offsetY;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(this.color, this.alpha, this.offsetX, this.offsetY);
	}
}
