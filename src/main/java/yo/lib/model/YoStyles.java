/*
 * Lookup tables from an intensity name to rain density and alpha and to snow density, filled once
 * in the static block; a name outside the three gives null from get.
 */
package yo.lib.model;

import java.util.HashMap;
import java.util.Map;

/**
 * How rain and snow look for each precipitation intensity ("light", "regular", "heavy").
 */
public final class YoStyles {

	public static final class RainStyle {
		public final float density;
		public final float alpha;

		public RainStyle(float density, float alpha) {
			this.density = density;
			this.alpha = alpha;
		}
	}

	public static final Map<String, RainStyle> RAIN = new HashMap<>();
	public static final Map<String, Float> SNOW_DENSITIES = new HashMap<>();

	static {
		// For example, "regular" rain draws at density 0.6 with alpha 0.8.
		RAIN.put("light", new RainStyle(0.3f, 0.6f));
		RAIN.put("regular", new RainStyle(0.6f, 0.8f));
		RAIN.put("heavy", new RainStyle(1f, 1f));
		SNOW_DENSITIES.put("light", 0.25f);
		SNOW_DENSITIES.put("regular", 0.5f);
		SNOW_DENSITIES.put("heavy", 1f);
	}

	private YoStyles() {
	}
}
