package yo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.main.MainApp;
import app.ui.base.BaseFragment;

/**
 * The fragment that hosts the screen's app and its main menu.
 */
public class ActivityHost extends BaseFragment {
	private MainApp app;
	private MainMenu mainMenu;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = new app.main.App(this);
		return app.getSurfaceView();
	}

	public MainApp getApp() {
		return app;
	}

	public MainMenu getMainMenu() {
		if (mainMenu == null) {
			mainMenu = new MainMenu(this);
		}
		return mainMenu;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (app != null) {
			app.getSurfaceView().onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (app != null) {
			app.getSurfaceView().onResume();
		}
	}

	@Override
	public void releaseView() {
		app.dispose();
		app = null;
	}
}
