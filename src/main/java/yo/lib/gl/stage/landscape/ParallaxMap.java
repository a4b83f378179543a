package yo.lib.gl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.pixi.Point;

import lib.core.json.JsonHelper;

/**
 * Parses a view's parallax settings: quality, focus, radius factor and speed in turns per second.
 * The radius factor may come as an {x, y} object or as a single number used for both axes, and
 * stays null when the key is missing.
 */
public class ParallaxMap {
	private static int DEFAULT_QUALITY = 1;
	private static float DEFAULT_FOCUS = 0;
	public static float DEFAULT_SPEED_RPS = 0.25f;
	
	private int quality = 1;
	private float focus = 0;
	private Point radiusFactor = null;
	/**
	 * This stays 0 until readJson runs, which defaults a missing speedRps to 0.25.
	 */
	private float speedRps = 0;

	public void readJson(JSONObject json) {
		this.quality = JsonHelper.getInt(json, "quality", DEFAULT_QUALITY);
		this.focus = JsonHelper.getFloat(json, "focus", DEFAULT_FOCUS);
		this.radiusFactor = null;
		JSONObject rf = null;
		
		try {
			// get is only reached when the key is present, so a parallaxMap object
			// without radiusFactor leaves it null.
			Object obj = json.has("radiusFactor") ? json.get("radiusFactor") : null;
			if (obj instanceof JSONObject) {
				rf = (JSONObject)obj;
			}
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		// Example: {"x":0.2,"y":0.1} gives (0.2, 0.1), while an object lacking a numeric y throws
		// NumberFormatException carrying the whole json.
		if (rf != null) {
			float x = JsonHelper.getFloat(rf, "x");
			if (Float.isNaN(x)) throw new NumberFormatException("x is unexpected, json..." + JsonHelper.toJsonString(json));
			float y = JsonHelper.getFloat(rf, "y");
			if (Float.isNaN(y)) throw new NumberFormatException("y is unexpected, json..." + JsonHelper.toJsonString(json));
			this.radiusFactor = new Point(x, y);
		}
		else {
			// Example: "radiusFactor": 0.3 gives (0.3, 0.3).
			float v = JsonHelper.getFloat(json, "radiusFactor", Float.NaN);
			if (!Float.isNaN(v)) this.radiusFactor = new Point(v, v);
		}
		this.speedRps = JsonHelper.getFloat(json, "speedRps", DEFAULT_SPEED_RPS);
	}

	public int getQuality() {
		return this.quality;
	}

	public Point getRadiusFactor() {
		return this.radiusFactor;
	}

	public float getSpeedRps() {
		return this.speedRps;
	}
	
	public float getFocus() {
		return this.focus;
	}

	/** The radius factor, zero on both axes when the json gives none. */
	public Point getRadius() {
		// When no radius was read, each call makes a fresh Point, so changing the result doesn't
		// affect later calls.
		return this.radiusFactor != null ? this.radiusFactor : new Point(0, 0);
	}

	/** The rotation speed in turns a second (speedRps). */
	public float getSpeed() {
		return this.speedRps;
	}

}
