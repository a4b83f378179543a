/*
 * Reads the description synchronously in doInit and, only if that succeeds, adds a
 * SimpleTextureLoadTask child for the image. doFinish then puts the parsed rectangles onto the
 * loaded texture and applies scale. A null path selects the resource form, so doInit branches on
 * it for both the description and the texture. doInit reads textureSize and doFinish reads scale,
 * so both must be set before the task starts.
 */
package rs.lib.gl.texture;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import engine.core.App;
import app.render.gl.SceneRenderer;
import app.render.gl.SimpleTextureLoadTask;
import rs.lib.mp.RsError;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

/**
 * Loads an atlas: its texture and its description, either from raw resources or from the assets
 * (PATH.png and PATH.txt). The atlas is there once the task finishes without error.
 */
public class TextureAtlasLoadTask extends CompositeTask {
	public float scale = 1.0f;
	/**
	 * Passed to the texture task only in the resource form; the path form does not use it.
	 */
	public int textureSize = -1;
	private final SceneRenderer renderer;
	private final Context context;
	private final int pngResId;
	private final int descResId;
	private final String path;
	private final boolean relative;
	private SimpleTextureLoadTask textureTask;
	private TextureAtlas atlasRects;
	private TextureAtlas atlas;

	public TextureAtlasLoadTask(SceneRenderer renderer, Context context, int pngResId, int descResId) {
		this.renderer = renderer;
		this.context = context;
		this.pngResId = pngResId;
		this.descResId = descResId;
		this.path = null;
		this.relative = false;
		setName("atlas: resource " + pngResId);
	}

	public TextureAtlasLoadTask(SceneRenderer renderer, String path) {
		this(renderer, path, true);
	}

	/**
	 * A relative path is in the assets, any other a file path.
	 */
	public TextureAtlasLoadTask(SceneRenderer renderer, String path, boolean relative) {
		this.relative = relative;
		this.renderer = renderer;
		this.context = null;
		this.pngResId = -1;
		this.descResId = -1;
		this.path = path;
		setName("atlas: " + path);
	}

	@Override
	protected void doInit() {
		// An atlas with no texture, holding the parsed rectangles only until the image is loaded.
		this.atlasRects = new TextureAtlas(null);
		try (InputStream in = this.path == null
				? this.context.getResources().openRawResource(this.descResId)
				: openDescription(this.path, this.relative)) {
			this.atlasRects.read(in);
		} catch (IOException | RuntimeException e) {
			// Returning here adds no child, so no texture is loaded after a bad description.
			errorFinish(new RsError("error", getName() + ", can't read the description: " + e));
			return;
		}
		this.textureTask = this.path != null
				? new SimpleTextureLoadTask(this.renderer, this.path + ".png", this.relative)
				: new SimpleTextureLoadTask(this.renderer, this.context, this.pngResId, this.textureSize);
		add(this.textureTask);
	}

	@Override
	protected void doFinish(TaskEvent event) {
		// After an error or cancel the atlas stays null.
		if (getError() != null || isCancelled()) {
			return;
		}
		this.atlas = new TextureAtlas(this.textureTask.getTexture(), this.atlasRects);
		this.atlas.getTexture().setScale(this.scale);
	}

	/**
	 * The description of the atlas at the path: PATH.txt in the assets, or the file.
	 */
	public static InputStream openDescription(String path, boolean relative) throws IOException {
		// SpriteTreeLoadTask also uses this to read the symbol lines of the same file.
		return relative
				? App.getInstance().getContext().getAssets().open(path + ".txt")
				: new FileInputStream(path + ".txt");
	}

	public TextureAtlas getAtlas() {
		return this.atlas;
	}
}
