/*
 * Lets the wait screen and the load code reach a view's scene renderer, its LoadController and
 * whether waits appear without a fade.
 */
package kit.core.gl;

import app.render.gl.SceneRenderer;

/**
 * What holds the scene renderer of a view (the app's GL surface, the wallpaper's engine): the
 * renderer, the controller of the scene's load tasks, and whether waits show at once.
 */
public interface SceneRendererHolder {
	SceneRenderer getRenderer();

	LoadController getLoadController();

	/** True when the wait screen shows without a fade (e.g. the wallpaper). */
	boolean isImmediate();
}
