/*
 * Pairs a base Texture with a rectangle, and supplies the full texture as the rectangle when none
 * was given.
 */
package app.render.gl;

import rs.lib.mp.pixi.Rectangle;

public final class TextureRegion {

    private Texture baseTexture;
    private Rectangle frame;

    public TextureRegion(Texture baseTexture, Rectangle frame) {
        this.baseTexture = baseTexture;
        this.frame = frame;
    }

    public final Texture getBaseTexture() {
        return baseTexture;
    }

    /**
     * The default frame is created only once the texture size is known: while the width or height
     * is -1 it returns null. A 256x128 texture yields (0, 0, 256, 128), which is then kept.
     */
    public final Rectangle getFrame() {
        Rectangle value;
        if (this.frame == null) {
            int w = baseTexture.getTextureWidth();
            int h = baseTexture.getTextureHeight();
            if (w == -1 || h == -1) {
                return null;
            }

            this.frame = value = new Rectangle(0.0f, 0.0f, w, h);
            return value;
        }
        return this.frame;
    }
}
