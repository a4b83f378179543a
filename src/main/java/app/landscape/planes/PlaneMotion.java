package app.landscape.planes;

import lib.core.script.Script;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.event.Event;

/**
 * Base motion for one plane; subclasses read and move the plane's sprite.
 */
public class PlaneMotion extends Script {

	protected PlanePart plane;

	/** Time of the last tick (ms); subclasses measure their own step from it. */
	protected long lastTime;

	public PlaneMotion (PlanePart plane) {
		this.plane = plane;
	}

	public TweenedDisplayObject getSprite () {
		return plane.getSprite();
	}

	public PlanePart getPlane () {
		return plane;
	}

	@Override
	protected void doTick (long dt) {
		onTick(null);
	}

	/** One step of the motion, on each tick of the plane's ticker while playing. */
	protected void onTick (Event event) {
	}
}
