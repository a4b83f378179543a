/*
 * Closes a Closeable, skipping null and swallowing IOException, for cleanup paths that must not
 * throw.
 */
package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
	private IoUtils() {
	}

	/** Closes the stream if there is one; a failing close is ignored. */
	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
