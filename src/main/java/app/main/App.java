/*
 * Gives the screens the main app under the App name, passing the fragment through.
 */
package app.main;

import androidx.fragment.app.Fragment;

/**
 * The screen's app under the name the screens use; {@link MainApp} is the same app for the files
 * that also import the engine's App.
 */
public class App extends MainApp {
	public App(Fragment fragment) {
		super(fragment);
	}
}
