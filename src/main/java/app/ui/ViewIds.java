/*
 * Re-exports the toolbar's view id from the app's generated resource class.
 */
package app.ui;

import yo.app.R;

public final class ViewIds {
	public static final int toolbar_actionbar = R.id.toolbar_actionbar;
}
