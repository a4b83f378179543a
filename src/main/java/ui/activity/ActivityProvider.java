/*
 * Pairs an activity for dialogs with a permission request whose results go to a ResultListener.
 */
package ui.activity;

import android.app.Activity;

/** The activity a flow shows its dialogs in, which also asks the system for permissions. */
public interface ActivityProvider {
	Activity getActivity();

	void requestPermissions(int requestCode, String[] permissions, ResultListener listener);
}
