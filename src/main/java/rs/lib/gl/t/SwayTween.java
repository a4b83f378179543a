/*
 * Keeps the requested angle in its own field, apart from Swing's current angle that getAngle
 * returns. It forwards that angle to Swing, clamped, only while enabled.
 */
package rs.lib.gl.t;

import rs.lib.gl.swing.Swing;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Tilts a display object towards an angle (degrees) on the damped Swing while enabled; disabled,
 * it springs back to upright. The angle is held within limit either way.
 */
public class SwayTween extends Swing {
	private String name;
	/** The largest tilt either way, in degrees. */
	public float limit = 90;

	private float angle = 0;
	private boolean enabled = false;

	public SwayTween(DisplayObject target) {
		super(target);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The spring's pull per degree of lean (1/s²). */
	public void setStiffness(float value) {
		// Swing pulls with speed squared, so stiffness 64 gives speed 8.
		setSpeed((float) Math.sqrt(value));
	}

	/** The rest angle (degrees) the spring pulls towards while enabled. */
	@Override
	public void setAngle(float value) {
		angle = value;
		// A new limit takes effect only on the next setAngle or setEnabled.
		if (enabled) super.setAngle(Math.max(-limit, Math.min(limit, value)));
	}

	public void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		super.setAngle(value ? Math.max(-limit, Math.min(limit, angle)) : 0);
	}

	public boolean isEnabled() {
		return enabled;
	}
}
