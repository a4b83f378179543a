/*
 * Returns exactly what Log2.getStackTrace gives for the throwable, so its text matches the
 * engine's logged traces.
 */
package rs.lib.mp;

import engine.core.Log2;

/** Error text for logs. */
public final class ErrorUtil {
	private ErrorUtil() {
	}

	/** The throwable's class, message and stack, with its causes. */
	public static String getStackTrace(Throwable e) {
		return Log2.getStackTrace(e);
	}
}
