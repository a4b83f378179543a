/*
 * Never throws: check("x", true) logs "Check failed: x" as a warning, and a false value does
 * nothing.
 */
package rs.lib.mp;

import engine.core.Log2;

public final class Check {

	private Check() {
	}

	/**
	 * Logs a warning naming the state when it holds where it should not (the caller goes on).
	 */
	public static void check(String state, boolean value) {
		if (value) {
			Log2.warning("Check failed: " + state);
		}
	}
}
