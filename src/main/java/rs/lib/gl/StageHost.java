/*
 * Holds a renderer and its root stage; dispose releases the renderer unless it is already disposed
 * and drops both references.
 */
package rs.lib.gl;

import app.render.gl.SceneRenderer;
import rs.lib.mp.pixi.Stage;

/**
 * Owns a renderer's root stage: disposing the host releases the renderer with its stage.
 */
public class StageHost {
	public Stage stage;
	private SceneRenderer renderer;

	public StageHost(SceneRenderer renderer) {
		this.renderer = renderer;
		this.stage = renderer.rootStage;
	}

	public void dispose() {
		if (!renderer.isDisposed()) {
			renderer.dispose();
		}
		renderer = null;
		stage = null;
	}
}
