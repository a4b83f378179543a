/*
 * Restates Swing's speed, angle and running setters as period, force and play.
 */
package rs.lib.gl.animation;

import rs.lib.gl.swing.Swing;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Sways a display object (a palm) about its pivot as the damped Swing, with a natural period,
 * leaning toward the force (degrees) the wind gives it. setPlay(true) runs it, as
 * LeafSwayAnimator does.
 */
public class SwayAnimation extends Swing {
	private String name;

	public SwayAnimation(DisplayObject target) {
		super(target);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPeriod(float seconds) {
		// Converts a period in seconds to angular speed: 4 s gives 2π / 4 ≈ 1.57 radians per
		// second.
		setSpeed((float) (2 * Math.PI / seconds));
	}

	public void setForce(float degrees) {
		setAngle(degrees);
	}

	public void setPlay(boolean play) {
		setRunning(play);
	}
}
