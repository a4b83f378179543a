/*
 * Process-wide public static switches and counters, read and written directly with no setters or
 * synchronization; every flag starts false and timeScale starts at 1.
 */
package rs.lib.mp;

/**
 * Switches for development and tests; all off in a release run. timeScale stretches the app's
 * animation and timer times (2 runs them at half speed).
 */
public final class Debug {
	public static boolean enabled = false;
	public static boolean isDebug = false;
	public static boolean debugMode = false;
	public static boolean development = false;
	public static boolean verbose = false;
	public static boolean isTest = false;
	public static boolean testMode = false;
	public static boolean shortIntervals = false;
	public static boolean throwOnError = false;
	public static boolean logOnly = false;
	public static boolean forcePreload = false;
	public static boolean stats = false;
	public static boolean headless = false;
	public static boolean paused = false;

	public static float timeScale = 1f;

	/**
	 * The counters start at 0 and are plain ints; nothing here updates or resets them, so each
	 * holds whatever other code last assigned.
	 */
	public static int runningThreadCount;
	public static int totalThreadCount;
	public static int pendingCallCount;
	public static int pendingTaskCount;
	public static int activeTaskCount;
}
