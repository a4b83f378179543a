/*
 * Loads a sprite tree in two stages: doInit reads the symbol lines of PATH.txt at once, then adds
 * a TextureAtlasLoadTask child that reads the same PATH.txt for its rectangles and loads PATH.png.
 * When the child is done, doFinish joins the child's atlas and the symbols into the tree, which
 * both getters return.
 */
package rs.lib.gl.sprite;

import java.io.IOException;
import java.io.InputStream;

import app.render.gl.SceneRenderer;
import rs.lib.gl.texture.TextureAtlasLoadTask;
import rs.lib.mp.RsError;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

/**
 * Loads a sprite tree: the atlas at the path (PATH.png and PATH.txt) and the symbol lines of its
 * description. A path in the assets may come with the "assets:" prefix.
 */
public class SpriteTreeLoadTask extends CompositeTask {
	private final SceneRenderer renderer;
	private final String path;
	private final boolean relative;
	private TextureAtlasLoadTask atlasTask;
	private SpriteTree tree;
	private SpriteTree symbols;

	public SpriteTreeLoadTask(SceneRenderer renderer, String path) {
		this(renderer, path, true);
	}

	public SpriteTreeLoadTask(SceneRenderer renderer, String path, boolean relative) {
		// For example "assets:trees/oak" becomes path "trees/oak" with relative forced to true,
		// whatever the flag said; seven is the prefix's length.
		if (path.startsWith("assets:")) {
			path = path.substring(7);
			relative = true;
		}
		this.renderer = renderer;
		this.path = path;
		this.relative = relative;
		setName("sprite tree: " + path);
	}

	@Override
	protected void doInit() {
		this.symbols = new SpriteTree(null);
		try (InputStream in = TextureAtlasLoadTask.openDescription(this.path, this.relative)) {
			this.symbols.readSymbols(in);
		} catch (IOException | RuntimeException e) {
			errorFinish(new RsError("error", getName() + ", can't read the description: " + e));
			return;
		}
		this.atlasTask = new TextureAtlasLoadTask(this.renderer, this.path, this.relative);
		add(this.atlasTask);
	}

	@Override
	protected void doFinish(TaskEvent event) {
		// After an error or cancel the tree stays null, so both getters return null until a clean
		// finish.
		if (getError() != null || isCancelled()) {
			return;
		}
		this.tree = new SpriteTree(this.atlasTask.getAtlas(), this.symbols);
	}

	public SpriteTree getSpriteTree() {
		return this.tree;
	}

	public SpriteTree getTree() {
		return this.tree;
	}
}
