/*
 * Cycles an actor's facing state through 1 to 4.
 */
package app.render;

/**
 * Actor facing states 1..4 (left, right, toward the viewer, away), taken in turn.
 */
public final class StateUtil {
	private StateUtil() {
	}

	/** The next facing state after this one, from 4 back to 1; a state outside 1..4 gives 1. */
	public static int next(int state) {
		// For example, 2 gives 3, 4 gives 1, and 0 or 7 give 1.
		return state >= 1 && state < 4 ? state + 1 : 1;
	}
}
