/*
 * Each getInstance call looks up the current thread's session atlas and wraps it in a new
 * GameAssets. If that session has no atlas, the call throws IllegalStateException instead.
 */
package app.assets.game;

import app.session.ThreadSession;
import rs.lib.gl.texture.TextureAtlas;

/**
 * The football game's textures (the ball and the shoe), from the UI atlas of the current thread's
 * session.
 */
public class GameAssets {
	public final TextureAtlas atlas;

	private GameAssets(TextureAtlas atlas) {
		this.atlas = atlas;
	}

	public static GameAssets getInstance() {
		TextureAtlas atlas = ThreadSession.current().stage;
		if (atlas == null) {
			throw new IllegalStateException("The UI atlas is not loaded on this thread");
		}
		return new GameAssets(atlas);
	}
}
