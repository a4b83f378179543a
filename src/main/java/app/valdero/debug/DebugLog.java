/*
 * Forwards tagged, formatted log calls for the photo editor to Log2, one method per level.
 */
package app.valdero.debug;

import engine.core.Log2;

/** The photo editor's log: formatted messages under a tag. */
public final class DebugLog {
	private DebugLog() {
	}

	public static void log(String tag, String format, Object... args) {
		Log2.logFormat(tag, format, args);
	}

	public static void debug(String tag, String format, Object... args) {
		Log2.debug(tag, format, args);
	}

	public static void info(String tag, String format, Object... args) {
		Log2.info(tag, format, args);
	}
}
