/*
 * Holds the eight mountain heights, lowest first.
 */
package app.landscape.train;

public final class MountainHeights {
	private static final float[] HEIGHTS = {1000.0f, 1000.0f, 1000.0f, 1000.0f, 1500.0f, 4000.0f, 7000.0f, 10000.0f};

	public static final float[] getHeights() {
		// Returns the shared array itself, so any write through it changes the heights for every
		// caller.
		return HEIGHTS;
	}
}
