/*
 * Wrappers over ObjectUtil: a failed check throws IllegalStateException with the given message.
 */
package rs.lib.util;

/**
 * Checks that fail with IllegalStateException.
 */
public final class Assert {
	private Assert() {
	}

	public static void notNull(Object value, String message) {
		ObjectUtil.check(value != null, message);
	}

	public static void mainThread() {
		ObjectUtil.assertMainThread();
	}
}
