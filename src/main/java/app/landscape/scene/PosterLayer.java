/*
 * Passes its sprite path and 400 to StaticSpritePart and marks the part pinned; the rest is
 * inherited.
 */
package app.landscape.scene;

import yo.lib.gl.stage.landscape.parts.StaticSpritePart;

/**
 * The poster booth of the street: the art's sprite kept in place, tinted at the street's distance.
 */
public class PosterLayer extends StaticSpritePart {
	public PosterLayer(String path) {
		super(path, 400);
		this.pinned = true;
	}
}
