package app.landscape.planes;

import lib.core.script.Script;

import rs.lib.gl.actor.TweenedDisplayObject;

/**
 * Base motion for one plane; subclasses read and move the plane's sprite.
 */
public class PlaneMotion extends Script {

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
