/*
 * Renders printStackTrace output into a string, so the text includes the cause chain in the
 * standard Throwable format.
 */
package rs.lib.mp;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableUtil {
	private ThrowableUtil() {
	}

	/** The throwable with its message and stack trace, as printed. */
	public static String describe(Throwable e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
