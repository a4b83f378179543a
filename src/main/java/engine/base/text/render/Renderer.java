/*
 * Gives static access to the root stage, which is whatever Engine.lastCreated holds when the call
 * is made; the class can't be instantiated.
 */
package engine.base.text.render;

import app.render.gl.Engine;
import rs.lib.mp.pixi.Stage;

/**
 * The renderer the inspector's parts are drawn by, seen through its root stage (its UI manager
 * holds the dpi scale).
 */
public final class Renderer {
	private Renderer() {
	}

	/** The root stage controls are initialized on. */
	public static Stage getInstance() {
		return Engine.lastCreated;
	}
}
