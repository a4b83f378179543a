/*
 * Passes its arguments unchanged to SpriteTreeLoadTask, so the two-argument form reads from the
 * assets and the flag is that task's relative flag.
 */
package rs.lib.gl.sprite;

import app.render.gl.SceneRenderer;

/**
 * A sprite tree from a folder of the assets, or from a file path when asked.
 */
public class SpriteTreeLoader extends SpriteTreeLoadTask {
	public SpriteTreeLoader(SceneRenderer renderer, String path) {
		super(renderer, path);
	}

	public SpriteTreeLoader(SceneRenderer renderer, String path, boolean relative) {
		super(renderer, path, relative);
	}
}
