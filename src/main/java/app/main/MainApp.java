package app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.host.GameSurfaceView;
import app.main.view.AppView;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.session.ThreadSession;
import n.a.text.glyph.FontManager;
import rs.lib.mp.ErrorReporter;
import yo.host.UiResourceTask;

/**
 * The main screen's app: the GL surface, the view over its stage, and the fragment that shows them.
 * Once the surface exists, the render thread gets its session, and the UI atlas is loaded into it;
 * the atlas's glyph area becomes the stage's fonts.
 */
public class MainApp {
	private final Fragment fragment;
	private final GameSurfaceView surfaceView;
	private final AppView view;
	private UiResourceTask uiResourceTask;
	private ThreadSession session;

	public MainApp(Fragment fragment) {
		this.fragment = fragment;
		surfaceView = new GameSurfaceView(this);
		view = new AppView(surfaceView);
		surfaceView.surfaceCreatedSignal.addOnce(e -> loadUiResources());
	}

	private void loadUiResources() {
		SceneRenderer renderer = surfaceView.renderer;
		session = ThreadSession.forThread(Thread.currentThread());
		uiResourceTask = new UiResourceTask(renderer);
		uiResourceTask.onFinishSignal.addOnce(e -> {
			if (!uiResourceTask.isSuccess()) {
				ErrorReporter.report(uiResourceTask.getError());
				return;
			}
			session.stage = uiResourceTask.getTexture();
			FontManager fonts = new FontManager(renderer);
			fonts.init(uiResourceTask.getTexture());
			((Engine) renderer.rootStage).getAssets().setFontHost(fonts);
		});
		uiResourceTask.start();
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
		if (session != null) {
			session.release();
		}
		surfaceView.release();
	}
}
