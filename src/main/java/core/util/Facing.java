/*
 * Maps the four facing states to a horizontal sign and to their reverse, as static functions that
 * keep no state.
 */
package core.util;

/**
 * An actor's facing by its state: 1 left, 2 right, 3 toward the viewer, 4 away.
 */
public final class Facing {
	private Facing() {
	}

	/** +1 for the states that move to the right or toward the viewer (2, 3), -1 otherwise. */
	public static int sideSign(int state) {
		// Any state other than 2 or 3, including 0 or an unknown value, gives -1.
		return state == 2 || state == 3 ? 1 : -1;
	}

	/** The facing turned around: 1 and 2 swap, 3 and 4 swap; other states stay. */
	public static int opposite(int state) {
		switch (state) {
			case 1: return 2;
			case 2: return 1;
			case 3: return 4;
			case 4: return 3;
			default: return state;
		}
	}
}
