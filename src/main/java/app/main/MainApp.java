package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.host.GameSurfaceView;
import app.main.view.AppView;

/**
 * The main screen's app: the GL surface, the view over its stage, and the fragment that shows them.
 */
public class MainApp {
	private final Fragment fragment;
	private final GameSurfaceView surfaceView;
	private final AppView view;

	public MainApp(Fragment fragment) {
		this.fragment = fragment;
		surfaceView = new GameSurfaceView(this);
		view = new AppView(surfaceView);
	}

	public Context getContext() {
		return fragment.requireContext();
	}

	public Fragment getFragment() {
		return fragment;
	}

	public AppView getView() {
		return view;
	}

	public GameSurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void dispose() {
		surfaceView.release();
	}
}
