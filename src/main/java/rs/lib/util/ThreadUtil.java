/*
 * Static-only class whose UI-thread assertion forwards to ObjectUtil's main-thread check.
 */
package rs.lib.util;

/**
 * Thread checks.
 */
public final class ThreadUtil {
	private ThreadUtil() {
	}

	public static void assertUiThread() {
		ObjectUtil.assertMainThread();
	}
}
