/*
 * Holds the app's screen and hands out the renderer's root stage, read anew on each call because
 * the renderer appears with the surface.
 */
package app.main.view;

import app.forecast.ui.StageScreen;
import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;
import rs.lib.mp.pixi.Stage;

/**
 * The app's view: the stage that the surface's renderer draws, once its surface exists, and the
 * screen over it.
 */
public class AppView {
	private final GameSurfaceView surfaceView;
	/**
	 * Null until MainApp.startScreen sets it.
	 */
	public StageScreen screen;

	public AppView(GameSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public Stage getStage() {
		SceneRenderer renderer = surfaceView.renderer;
		// Null before the surface has a renderer.
		return renderer == null ? null : renderer.rootStage;
	}

	public void setScreen(StageScreen screen) {
		this.screen = screen;
	}

	/** The look of the screen's messages. */
	public Skin getSkin() {
		return new Skin();
	}

	/**
	 * An inner class, so each style it makes reads the view's current stage.
	 */
	public class Skin {
		public MessageStyle getMessageStyle() {
			return new MessageStyle(getStage());
		}
	}

	/** The resources of the surface's context (display metrics, strings). */
	public android.content.res.Resources getResources() {
		return surfaceView.getResources();
	}

	/** The stage drawn on the surface (its display controller holds the scale and styles). */
	public Stage getDisplay() {
		return getStage();
	}

	/** The wait screen over the app's screen; hidden once loading is over. */
	public rs.lib.gl.control.LayoutBox layoutBox;
}
