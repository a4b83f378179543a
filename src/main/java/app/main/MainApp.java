package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.host.GameSurfaceView;
import app.main.view.AppView;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import n.a.text.glyph.FontManager;
import rs.lib.mp.ErrorReporter;
import yo.host.UiResourceTask;

/**
 * The main screen's app: the GL surface, the view over its stage, and the fragment that shows them.
 * Once the surface exists, the UI atlas is loaded and its glyph area becomes the stage's fonts.
 */
public class MainApp {
	private final Fragment fragment;
	private final GameSurfaceView surfaceView;
	private final AppView view;
	private UiResourceTask uiResourceTask;

	public MainApp(Fragment fragment) {
		this.fragment = fragment;
		surfaceView = new GameSurfaceView(this);
		view = new AppView(surfaceView);
		surfaceView.surfaceCreatedSignal.addOnce(e -> loadUiResources());
	}

	private void loadUiResources() {
		SceneRenderer renderer = surfaceView.renderer;
		uiResourceTask = new UiResourceTask(renderer);
		uiResourceTask.onFinishSignal.addOnce(e -> {
			if (!uiResourceTask.isSuccess()) {
				ErrorReporter.report(uiResourceTask.getError());
				return;
			}
			FontManager fonts = new FontManager(renderer);
			fonts.init(uiResourceTask.getTexture());
			((Engine) renderer.rootStage).getAssets().setFontHost(fonts);
		});
		uiResourceTask.start();
	}

	public UiResourceTask getUiResourceTask() {
		return uiResourceTask;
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
