/*
 * setVisible hides with GONE, not INVISIBLE, so a hidden view also gives up its space in the
 * layout.
 */
package core.android.ui.view.util;

import android.view.View;

/**
 * View helpers.
 */
public final class ViewUtil {
	private ViewUtil() {
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
