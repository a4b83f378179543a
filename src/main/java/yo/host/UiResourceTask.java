/*
 * Composite task that loads the UI texture atlas matching the device dpi id, as one child
 * TextureAtlasLoadTask, and exposes its atlas once loaded. doInit picks the png and bin resources
 * and the texture size, and doFinish carries the child's cancellation over to this task.
 */
package yo.host;

import engine.core.App;
import engine.core.Config;
import app.render.gl.SceneRenderer;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.texture.TextureAtlasLoadTask;
import rs.lib.mp.display.Units;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

import yo.app.R;

public class UiResourceTask extends CompositeTask {
	public int dpiId;
	private SceneRenderer owner;
	private TextureAtlasLoadTask resourceLoader;

	public UiResourceTask(SceneRenderer owner) {
		this.owner = owner;
	}

	@Override
	protected void doFinish(TaskEvent event) {
		super.doFinish(event);
		// The loader's cancellation is copied onto this task, so callers checking isCancelled here
		// see it.
		if (this.resourceLoader.isCancelled()) {
			setCancelled(true);
		}
	}

	@Override
	protected void doInit() {
		float rawScale;
		int dpiId = Config.dpiId;
		// Id 5 has no atlas of its own: the id 4 atlas is loaded and scaled by the ratio of the
		// two dpi scales, and dpiId is stored as 4.
		if (dpiId == 5) {
			rawScale = Units.getDpiScale(5) / Units.getDpiScale(4);
			dpiId = 4;
		} else {
			rawScale = 1.0f;
		}
		this.dpiId = dpiId;
		this.resourceLoader = new TextureAtlasLoadTask(this.owner, App.geti().getContext(), getPngResId(dpiId), getBinResId(dpiId));
		this.resourceLoader.scale = rawScale;
		this.resourceLoader.textureSize = getScaledSize(dpiId);
		add(this.resourceLoader);
	}

	private int getScaledSize(int dpiId) {
		// The atlas edge is 512 pixels times the dpi scale; a scale of 2 gives 1024.
		return (int) (Units.getDpiScale(dpiId) * 512.0f);
	}

	/**
	 * Only ids 0 to 4 have resources; doInit maps 5 to 4, so any other id throws.
	 */
	private int getPngResId(int dpiId) {
		if (dpiId == 0) {
			return R.raw.ldpi_ui_png;
		}
		if (dpiId == 1) {
			return R.raw.mdpi_ui_png;
		}
		if (dpiId == 2) {
			return R.raw.hdpi_ui_png;
		}
		if (dpiId == 3) {
			return R.raw.xhdpi_ui_png;
		}
		if (dpiId == 4) {
			return R.raw.xxhdpi_ui_png;
		}
		throw new IllegalStateException("Unexpected dpiId=" + dpiId + ", dpiScale=" + Units.getDpiScale(dpiId));
	}

	private int getBinResId(int dpiId) {
		if (dpiId == 0) {
			return R.raw.ldpi_ui_bin;
		}
		if (dpiId == 1) {
			return R.raw.mdpi_ui_bin;
		}
		if (dpiId == 2) {
			return R.raw.hdpi_ui_bin;
		}
		if (dpiId == 3) {
			return R.raw.xhdpi_ui_bin;
		}
		if (dpiId == 4) {
			return R.raw.xxhdpi_ui_bin;
		}
		throw new IllegalStateException("Unexpected dpiId=" + dpiId + ", dpiScale=" + Units.getDpiScale(dpiId));
	}

	public TextureAtlas getTexture() {
		return this.resourceLoader.getAtlas();
	}

	public TextureAtlasLoadTask getResourceLoader() {
		return this.resourceLoader;
	}

	/**
	 * getTexture and getResourceLoader need the loader, so call them before this.
	 */
	public void releaseLoader() {
		this.resourceLoader = null;
	}
}
