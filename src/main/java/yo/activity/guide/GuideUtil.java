/*
 * Base scale from Config.phone: 0.5 on phones, 0.7 elsewhere.
 */
package yo.activity.guide;

import engine.core.Config;

public class GuideUtil {
	/** The finger art's scale before the display scale: larger on tablets and TV, seen from farther. */
	public static float getFingerScale() {
		return Config.phone ? 0.5f : 0.7f;
	}
}
