package app.main.view;

import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;
import rs.lib.mp.u.Stage;

/**
 * The app's view: the stage that the surface's renderer draws, once its surface exists, and the
 * screen over it.
 */
public class AppView {
	private final GameSurfaceView surfaceView;

	public AppView(GameSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public Stage getStage() {
		SceneRenderer renderer = surfaceView.renderer;
		return renderer == null ? null : renderer.rootStage;
	}

	/** The stage drawn on the surface (its display controller holds the scale and styles). */
	public Stage getDisplay() {
		return getStage();
	}
}
