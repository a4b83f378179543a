/*
 * Attaches the lights once, in the constructor; dispose removes them from their parent, if any,
 * and disposes them.
 */
package app.lights;

import app.lights.view.TwilightLightController;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * A building's body sprite and the window lights drawn over it: the lights go into the body when
 * it is a container, else just above it in its parent, at its position.
 */
public class LightsBinding {
	public final DisplayObject sprite;
	public final TwilightLightController lights;

	public LightsBinding(DisplayObject sprite, TwilightLightController lights) {
		this.sprite = sprite;
		this.lights = lights;
		// A null sprite, or one that has no parent and is not a container, leaves the lights
		// unattached.
		if (sprite instanceof DisplayObjectContainer) {
			((DisplayObjectContainer) sprite).addChild(lights);
		} else if (sprite != null && sprite.parent != null) {
			DisplayObjectContainer parent = sprite.parent;
			// The position is copied only in the sibling case, since inside a container the lights
			// keep their own local position. Index + 1 puts them right above the body.
			lights.setX(sprite.getX());
			lights.setY(sprite.getY());
			parent.addChildAt(lights, parent.getChildren().indexOf(sprite) + 1);
		}
	}

	public void dispose() {
		if (lights.parent != null) lights.parent.removeChild(lights);
		lights.dispose();
	}
}
