/*
 * Clamps a float into 0..1; the negated test also catches NaN, so -0.2 gives 0 and 1.5 gives 1.
 */
package lib.core.math;

public final class Normalizer {

	private Normalizer() {
	}

	/**
	 * The value held to 0..1 (NaN gives 0).
	 */
	public static float normalize(float value) {
		if (!(value > 0f)) return 0f;
		return Math.min(1f, value);
	}
}
