/*
 * Maps direction codes to a horizontal sign for movement math.
 */
package gfx.core;

/**
 * The actors' directions: 1 is to the left, 2 to the right.
 */
public class Directions {
	/** -1 to the left, 1 to the right, 0 for no direction. */
	public static int sign(int direction) {
		return direction == 1 ? -1 : direction == 2 ? 1 : 0;
	}
}
