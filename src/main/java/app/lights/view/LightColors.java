/*
 * Stateless palette helpers; the random picks index their arrays from Math.random scaled by the
 * array length.
 */
package app.lights.view;

import rs.lib.util.RandomUtil;

/**
 * Window light colours: warm home lights, cool office lights and the plain default.
 */
public class LightColors {
	private static final int DEFAULT_COLOR = 0xFFE9A0;
	private static final int[] WARM = { 0xFFE9A0, 0xFFD37A, 0xFFC864, 0xFFF0B4, 0xFFB450, 0xF5DCA0 };
	private static final int[] COOL = { 0xE6F0FF, 0xC8DCFF, 0xF0F5FF, 0xB4D2F0, 0xDCE6F5 };

	public static int getDefaultColor() {
		return DEFAULT_COLOR;
	}

	public static int randomWarmColor() {
		return WARM[(int) (Math.random() * WARM.length)];
	}

	public static int randomCoolColor() {
		return COOL[(int) (Math.random() * COOL.length)];
	}

	/** Mostly the default colour, now and then another warm one. */
	public static int resolveRandomWarmColor() {
		// A value below 0.7 gives the default; otherwise the pick comes from WARM, whose first
		// entry also equals the default.
		return RandomUtil.random() < 0.7f ? DEFAULT_COLOR : randomWarmColor();
	}
}
