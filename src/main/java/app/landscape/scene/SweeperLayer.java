/*
 * Passes its sprite path and 400 to StaticSpritePart and sets pinned; all other behaviour is the
 * base class's.
 */
package app.landscape.scene;

import yo.lib.gl.stage.landscape.parts.StaticSpritePart;

/**
 * The street's monument with its sweeper: the art's sprite kept in place, tinted at the street's distance.
 */
public class SweeperLayer extends StaticSpritePart {
	public SweeperLayer(String path) {
		super(path, 400);
		this.pinned = true;
	}
}
