/*
 * Opens the fragment's activity options menu; while the fragment has no activity, open does
 * nothing.
 */
package yo.activity;

import androidx.fragment.app.Fragment;

/**
 * The app's main menu: the hosting activity's options menu.
 */
public class MainMenu {
	private final Fragment fragment;

	public MainMenu(Fragment fragment) {
		this.fragment = fragment;
	}

	public void open() {
		if (fragment.getActivity() != null) {
			fragment.getActivity().openOptionsMenu();
		}
	}
}
