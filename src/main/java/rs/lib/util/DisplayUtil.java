/*
 * Returns a two-element array, with the width at index 0 and the height at index 1, read from the
 * context's resource display metrics.
 */
package rs.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {
	private DisplayUtil() {
	}

	/**
	 * The display's width and height in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}
}
