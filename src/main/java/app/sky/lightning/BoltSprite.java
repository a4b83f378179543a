/*
 * Wraps one bolt texture in a container so the bolt can be scaled and placed as a unit while its
 * bitmap stays reachable.
 */
package app.sky.lightning;

import app.render.gl.TextureDisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class BoltSprite extends DisplayObjectContainer {
    private TextureDisplayObject bitmap;

    public BoltSprite(TextureDisplayObject bitmap) {
        this.bitmap = bitmap;
        addChild(bitmap);
    }

    public TextureDisplayObject getBitmap() {
        return this.bitmap;
    }
}
