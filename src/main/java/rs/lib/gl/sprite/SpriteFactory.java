/*
 * One method, which builds a Sprite for an image name.
 */
package rs.lib.gl.sprite;

import engine.base.text.Sprite;

/**
 * Makes sprites of named images (a texture atlas is one).
 */
public interface SpriteFactory {
	Sprite createSprite(String name);
}
