/*
 * A TextureDisplayObject made from a TextureRegion that adds nothing of its own.
 */
package lib.core.display;

import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

/** An image of a texture region, as the menu button's icon. */
public class Sprite extends TextureDisplayObject {
	public Sprite(TextureRegion texture) {
		super(texture);
	}
}
