/*
 * A mutable pair of floats with a random pick between them.
 */
package lib.core;

/**
 * A range from min to max.
 */
public class FloatRange {
	public float min;
	public float max;

	public FloatRange(float min, float max) {
		this.min = min;
		this.max = max;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	/**
	 * A uniformly random value from min to max.
	 */
	public float random() {
		// Math.random is below 1, so max itself is never returned; for example, min 2, max 6 and a
		// draw of 0.25 give 3.
		return min + (float) Math.random() * (max - min);
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
