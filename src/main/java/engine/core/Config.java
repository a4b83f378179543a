/*
 * Static fields for display metrics, device class and many mode flags, which the rest of the app
 * reads without an instance. update reads density, screen size, touch slop and UI mode from a
 * context, rewrites the metric and device-class fields, and copies the tablet result into
 * Platform.isTablet. Until update runs, the fields keep their declared defaults. The mode flags
 * are never touched by update.
 */
package engine.core;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * The device's metrics and the app's mode flags. The metrics are read from the context at the start
 * and on each configuration change; the flags are off unless a build or test sets them.
 */
public final class Config {
	/**
	 * Until update runs, these hold the framework default dpi and a density of 1.
	 */
	public static float dpi = DisplayMetrics.DENSITY_DEFAULT;
	public static float density = 1f;
	public static float uiScale = 1f;
	/**
	 * The density bucket: 1 mdpi, 2 hdpi, 3 xhdpi, 4 xxhdpi, 5 xxxhdpi.
	 */
	public static int dpiId = 1;
	public static float touchSlop = 8f;
	public static float fingerSize = 48f;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean phone = true;
	public static boolean tablet = false;
	public static boolean desktop = false;
	public static boolean isTvMode = false;
	/**
	 * 1 a slow device .. 4 a fast one; 0 unknown.
	 */
	public static int deviceLevel = 0;
	public static boolean lowPerformance = false;
	/**
	 * update doesn't change this value; both texture getters return it.
	 */
	public static int maxTextureSize = 2048;

	public static boolean reducedMode = false;
	public static boolean compactMode = false;
	public static boolean squareLayout = false;
	public static boolean testNarrow = false;
	public static boolean denseLayout = false;
	public static boolean denseLabels = false;
	public static boolean forceLightPalette = false;
	public static boolean borderedCursor = false;
	public static boolean focusNavigation = false;
	public static boolean showTimeBar = false;
	public static boolean multiColumn = false;
	public static boolean mirrored = false;
	public static boolean reversed = false;
	public static boolean mirrorDisabled = false;
	public static boolean mirrorLocked = false;
	public static boolean locked = false;
	public static boolean hideStage = false;
	public static boolean parallaxDisabled = false;
	public static boolean quiet = false;
	public static boolean isEnabled = true;
	public static boolean debugLive = false;
	public static boolean recentLocationsMode = false;

	public static boolean isKioskMode = false;
	public static boolean demoMode = false;
	public static boolean isOffline = false;
	public static boolean isLimited = false;
	public static boolean isTrial = false;
	public static boolean adsDisabled = false;
	public static boolean restrictedMode = false;
	public static boolean storageRestricted = false;
	public static boolean usePermissions = true;
	public static boolean useStorageAccessFramework = false;

	public static boolean rendererEnabled = true;
	public static boolean preserveEglContext = true;
	public static boolean deferPause = false;

	public static void update(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Configuration configuration = context.getResources().getConfiguration();
		dpi = metrics.densityDpi;
		density = metrics.density;
		uiScale = metrics.density;
		// Buckets by densityDpi: 420 is at least 400 but below 560, so dpiId becomes 4, and
		// anything under 200 falls to 1.
		dpiId = metrics.densityDpi >= 560 ? 5 : metrics.densityDpi >= 400 ? 4 : metrics.densityDpi >= 280 ? 3 : metrics.densityDpi >= 200 ? 2 : 1;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// This value is already in pixels for the current device, unlike the 8f default.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Scales 48 by density into pixels: a density of 2 gives 96.
		fingerSize = 48f * metrics.density;
		// The mask keeps only the device-type bits of uiMode and drops the night-mode bits.
		int uiMode = configuration.uiMode & Configuration.UI_MODE_TYPE_MASK;
		isTvMode = uiMode == Configuration.UI_MODE_TYPE_TELEVISION;
		desktop = uiMode == Configuration.UI_MODE_TYPE_DESK;
		// A desk dock never counts as a tablet; otherwise a smallest width of 600 dp or more does.
		// TV mode is checked separately, so a TV can also be marked phone or tablet.
		tablet = !desktop && configuration.smallestScreenWidthDp >= 600;
		phone = !tablet && !desktop;
		rs.lib.mp.platform.Platform.isTablet = tablet;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * The screen's shorter side.
	 */
	public static int getScreenSize() {
		// Returns the shorter side of the pixel size, which is 0 until update has run.
		return Math.min(screenWidth, screenHeight);
	}

	public static int getMaxTextureWidth() {
		return maxTextureSize;
	}

	public static int getMaxTextureHeight() {
		return maxTextureSize;
	}
}
