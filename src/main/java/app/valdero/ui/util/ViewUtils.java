/*
 * Holds static view helpers only; the private constructor keeps it from being made.
 */
package app.valdero.ui.util;

import android.view.View;

public final class ViewUtils {
	private ViewUtils() {
	}

	/** Takes the view out of the layout; a null view is left alone. */
	public static void hide(View view) {
		if (view != null) view.setVisibility(View.GONE);
	}
}
