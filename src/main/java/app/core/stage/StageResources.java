/*
 * instance() reads the UI atlas from GlResources anew and wraps it in a fresh StageResources on
 * every call; nothing is cached here.
 */
package app.core.stage;

import rs.lib.gl.texture.TextureAtlas;

/** The UI resources of the current stage thread: its texture atlas, the thread session's. */
public final class StageResources {
	public final TextureAtlas textureAtlas;

	private StageResources(TextureAtlas textureAtlas) {
		this.textureAtlas = textureAtlas;
	}

	/** The resources of the thread session this thread runs. */
	public static StageResources instance() {
		return new StageResources(yo.lib.gl.GlResources.getInstance().getUiAtlas());
	}
}
