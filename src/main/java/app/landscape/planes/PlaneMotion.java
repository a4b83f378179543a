package app.landscape.planes;

import engine.tween.Motion;

import rs.lib.gl.actor.TweenedDisplayObject;

/**
 * Base motion for one plane; subclasses read and move the plane's sprite.
 */
public class PlaneMotion extends Motion {

	protected PlanePart plane;

	public PlaneMotion (PlanePart plane) {
		this.plane = plane;
	}

	public TweenedDisplayObject getSprite () {
		return plane.getSprite();
	}

	public PlanePart getPlane () {
		return plane;
	}
}
