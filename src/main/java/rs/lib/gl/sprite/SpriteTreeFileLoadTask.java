/*
 * Passes its arguments unchanged to SpriteTreeLoadTask; the flag becomes that task's relative
 * flag, and the two-argument form reads from the assets.
 */
package rs.lib.gl.sprite;

import app.render.gl.SceneRenderer;

/**
 * A sprite tree from a file path, or from the assets when asked.
 */
public class SpriteTreeFileLoadTask extends SpriteTreeLoadTask {
	public SpriteTreeFileLoadTask(SceneRenderer renderer, String path) {
		super(renderer, path);
	}

	public SpriteTreeFileLoadTask(SceneRenderer renderer, String path, boolean assets) {
		super(renderer, path, assets);
	}
}
