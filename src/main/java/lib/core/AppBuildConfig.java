package lib.core;

/**
 * What kind of build the app is.
 */
public class AppBuildConfig {
	/** The Daylight edition, which opens no landscape cards; this build is the weather app. */
	public static boolean isMobileDaylight = false;
}
