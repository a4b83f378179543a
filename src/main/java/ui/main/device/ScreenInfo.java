/*
 * Lazily created singleton whose two queries read the app context's current configuration, theme
 * and display metrics on every call.
 */
package ui.main.device;

import android.content.res.Configuration;

import engine.core.App;

/**
 * What the app knows of the device's screen.
 */
public class ScreenInfo {
	private static ScreenInfo instance;

	public static synchronized ScreenInfo getInstance() {
		if (instance == null) {
			instance = new ScreenInfo();
		}
		return instance;
	}

	/**
	 * A screen at least 600dp wide on its smaller side.
	 */
	public boolean isTablet() {
		Configuration config = App.geti().getContext().getResources().getConfiguration();
		// An undefined width answers false; a smallest width of 411dp answers false, and 600dp or
		// more answers true.
		return config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && config.smallestScreenWidthDp >= 600;
	}

	/** The height of an app bar (the theme's actionBarSize, else 56dp) in pixels. */
	public int getHeaderHeight() {
		android.content.Context context = App.geti().getContext();
		android.util.TypedValue value = new android.util.TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return android.util.TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		// Fallback: 56dp is scaled by density and truncated, so density 2.625 gives 147 pixels.
		return (int) (56 * context.getResources().getDisplayMetrics().density);
	}
}
