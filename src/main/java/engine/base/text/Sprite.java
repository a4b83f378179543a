/*
 * Wraps one atlas region as a display object by passing it to AtlasDisplayObject, and adds no
 * behaviour of its own.
 */
package engine.base.text;

import app.render.gl.TextureRegion;
import base.core.display.AtlasDisplayObject;

/**
 * A sprite cut from a texture atlas (TextureAtlas.createSprite).
 */
public class Sprite extends AtlasDisplayObject {
	public Sprite(TextureRegion region) {
		super(region);
	}
}
