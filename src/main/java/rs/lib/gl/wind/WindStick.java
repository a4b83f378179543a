/*
 * Wraps Swing with a stored wind angle and a play flag; the wind is kept while paused and handed
 * back to the swing on reset or resume.
 */
package rs.lib.gl.wind;

import rs.lib.gl.swing.Swing;
import rs.lib.mp.pixi.DisplayObject;

/**
 * A stem (a flower) swaying on the damped Swing about its pivot: the wind sets the lean it
 * settles at, the period its own sway. Paused, it stops where it is.
 */
public class WindStick extends Swing {
	private String name;
	private float wind;
	private boolean play = true;

	public WindStick(DisplayObject target) {
		super(target);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The time (s) of one sway back and forth. */
	public void setPeriod(float seconds) {
		// Converts a period into an angular speed in radians per second: a 4-second period gives
		// about 1.57.
		setSpeed((float) (2 * Math.PI / seconds));
	}

	/** The lean (degrees) the wind pushes the stick to. */
	public void setWind(float degrees) {
		wind = degrees;
		if (play) setAngle(degrees);
	}

	public float getWind() {
		return wind;
	}

	public void setPlay(boolean value) {
		if (play == value) return;
		play = value;
		// The angle is set before running restarts, so a wind changed while paused takes effect on
		// resume.
		if (value) setAngle(wind);
		setRunning(value);
	}

	/** Stands the stick at its wind lean, at rest. */
	public void reset() {
		snapTo(wind);
	}
}
