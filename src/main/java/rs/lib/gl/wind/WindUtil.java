/*
 * Turns a signed wind speed into a lean. The speed times degreesPerMeter goes to
 * SwingUtil.computeAngle together with MAX_SWING, so 5 m/s at 2 degrees per meter passes 10 and
 * 45.
 */
package rs.lib.gl.wind;

import rs.lib.gl.swing.SwingUtil;

public final class WindUtil {
	/** The largest lean (degrees) a wind gives. */
	public static final float MAX_SWING = 45f;

	private WindUtil() {
	}

	/**
	 * The lean (degrees) of a stem in a wind of speed m/s (signed by its direction): speed *
	 * degreesPerMeter near calm, flattening towards MAX_SWING in a gale.
	 */
	public static float speedToSwing(float speed, float degreesPerMeter) {
		return SwingUtil.computeAngle(speed * degreesPerMeter, MAX_SWING);
	}
}
