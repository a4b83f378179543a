/*
 * Seeds java.util.Random with a float's bit pattern, so 0.0f and -0.0f give different sequences.
 */
package engine.core.random;

import java.util.Random;

/**
 * Random numbers repeated for the same seed.
 */
public class SeededRandom extends Random {

	public SeededRandom(float seed) {
		super(Float.floatToIntBits(seed));
	}
}
