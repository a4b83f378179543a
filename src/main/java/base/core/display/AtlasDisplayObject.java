/*
 * Adds nothing to TextureDisplayObject: the region passed in goes straight to its constructor.
 */
package base.core.display;

import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

/**
 * A display object showing one named region of a texture atlas.
 */
public class AtlasDisplayObject extends TextureDisplayObject {
	public AtlasDisplayObject(TextureRegion region) {
		super(region);
	}
}
