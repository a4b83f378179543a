package rs.lib.mp;

import engine.core.Log2;

public final class ErrorReporter {
	public static void report(Throwable e) {
		Log2.error("ErrorReporter", e.toString());
	}
}
