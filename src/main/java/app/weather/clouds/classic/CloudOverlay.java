/*
 * Turns the loaded texture into one image child that fills the cloud field. The image is built on
 * the first show and rebuilt when texture has since been set to a different object. The field size
 * can be set at any time: it is stored and applied whenever an image exists, so a size set before
 * the first show takes effect then. The overlay starts hidden, and show does nothing while texture
 * is null.
 */
package app.weather.clouds.classic;

import app.render.gl.Texture;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A cloud picture stretched over the whole cloud field (from its bottom edge up to its top),
 * shown on demand once its texture is loaded.
 */
public class CloudOverlay extends DisplayObjectContainer {
	/** The overlay picture; set by the loader, null until then. */
	public Texture texture;

	private TextureDisplayObject image;
	/**
	 * The texture the current image was made from; comparing it with texture tells show when to
	 * rebuild.
	 */
	private Texture imageTexture;
	private float width = 0;
	private float height = 0;

	public CloudOverlay() {
		name = "CloudOverlay";
		setVisible3(false);
	}

	public void show() {
		if (texture == null) return;
		if (image == null || imageTexture != texture) {
			// The old image goes before the new one is added, so a texture swap still leaves one
			// picture.
			if (image != null) removeChild(image);
			TextureRegion region = new TextureRegion(texture, new Rectangle(0, 0, texture.getWidth(), texture.getTextureHeight()));
			image = new TextureDisplayObject(region);
			imageTexture = texture;
			addChild(image);
		}
		layout();
		setVisible3(true);
	}

	public void hide() {
		setVisible3(false);
	}

	/** The field's size: the overlay spans x -width/2..width/2 and y -height..0. */
	public void setFieldSize(float width, float height) {
		this.width = width;
		this.height = height;
		layout();
	}

	private void layout() {
		if (image == null) return;
		image.setX(-width / 2);
		image.setY(-height);
		image.setWidth(width);
		image.setHeight(height);
	}
}
