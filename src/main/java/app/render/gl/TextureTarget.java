/*
 * A texture of the given size, registered with its manager at creation, whose framebuffer handle
 * starts at -1 and is the target RenderedTextureDisplay renders into.
 */
package app.render.gl;

public class TextureTarget extends Texture {
	public int framebuffer = -1;

	public TextureTarget(TextureManager textureManager, int width, int height) {
		super(textureManager);
		this.setTextureWidth(width);
		this.setHeight(height);
		textureManager.registerTexture2(this);
		this.setRegistered(true);
	}
}
