/*
 * Wraps a display object as a tweened actor named "boat" whose velocity and facing follow a heel
 * angle.
 */
package app.landscape.seaside;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.mp.pixi.DisplayObject;

public class BoatView extends TweenedDisplayObject {
	private float heelAngle = 1;

	public BoatView (DisplayObject base) {
		super(base);
		name = "boat";
	}

	private void startPendingTween () {
		float angle = heelAngle;
		float maxAngle = 20f;
		float da = maxAngle;
		// vx is the angle times 20, so -0.5 gives -10 and a flipped sprite.
		vx = angle * da;
		setFlipped(vx < 0);
	}

	public void setHeelAngle (float value) {
		if (heelAngle == value) return;
		heelAngle = value;
		startPendingTween();
	}
}
