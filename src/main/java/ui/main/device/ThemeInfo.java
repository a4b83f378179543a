/*
 * Lazily created singleton whose lightMode is recomputed from the night bits of uiMode each time
 * getInstance runs.
 */
package ui.main.device;

import android.content.res.Configuration;

import engine.core.App;

/**
 * The device's theme: light mode unless the system's night mode is on.
 */
public class ThemeInfo {
	private static ThemeInfo instance;

	/**
	 * Shared by all callers, so a kept reference shows the value of the latest getInstance call.
	 */
	public boolean lightMode;

	/** The theme, read again from the configuration on each call. */
	public static synchronized ThemeInfo getInstance() {
		if (instance == null) {
			instance = new ThemeInfo();
		}
		int night = App.geti().getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		instance.lightMode = night != Configuration.UI_MODE_NIGHT_YES;
		return instance;
	}
}
