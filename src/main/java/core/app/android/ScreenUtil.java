/*
 * The status bar height has no public resource constant, so getIdentifier finds the platform
 * dimension by name at run time; an id of 0 means no such resource.
 */
package core.app.android;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the device's screen decorations.
 */
public class ScreenUtil {
	/** The status bar's height in pixels, as the system's resources give it (0 when they do not). */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
