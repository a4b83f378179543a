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
		return config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED && config.smallestScreenWidthDp >= 600;
	}
}
