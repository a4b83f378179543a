/*
 * Opens the shared preferences file named after the package plus "_preferences", in private mode.
 * It reads a boolean that defaults to false, or a font scale that defaults to 1.
 */
package yo.host.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's preferences from the settings screen, in the app's shared preferences.
 */
public class Preferences {
	private final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public float getFontScale() {
		return prefs.getFloat("font_scale", 1f);
	}
}
