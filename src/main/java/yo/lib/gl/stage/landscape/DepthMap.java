/*
 * Holds the depth settings of a landscape view: near, far and horizon distances in meters, a
 * horizon start depth and a horizon graph x shift. They are filled from a JSON object with a
 * default for each key.
 */
package yo.lib.gl.stage.landscape;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

public class DepthMap {
	private static float DEFAULT_NEAR_METERS = 300;
	private static float DEFAULT_FAR_METERS  = 1500;
	private static float DEFAULT_HORIZON_START_DEPTH  = 0;
	
	/**
	 * Unlike the other defaults this one is NaN, so horizonMeters stays NaN when its key is
	 * missing.
	 */
	private static float DEFAULT_HORIZON_METERS  = Float.NaN;

	private static float DEFAULT_HORIZON_GRAPH_SHIFT_X  = 5000;
	private float nearMeters = DEFAULT_NEAR_METERS;
	private float farMeters = DEFAULT_FAR_METERS;
	private float horizonStartDepth = DEFAULT_HORIZON_START_DEPTH;
	private float horizonMeters = DEFAULT_HORIZON_METERS;
	private float horizonGraphShiftX = DEFAULT_HORIZON_GRAPH_SHIFT_X;
	
	public float getFarMeters() {
		return farMeters;
	}

	public float getHorizonGraphShiftX() {
		return horizonGraphShiftX;
	}

	public float getHorizonMeters() {
		return horizonMeters;
	}

	public float getHorizonStartDepth() {
		return horizonStartDepth;
	}

	public float getNearMeters() {
		return nearMeters;
	}

	/**
	 * Every field is reassigned, so a key missing from a later json returns that field to its
	 * default rather than keeping the earlier value.
	 */
	public void readJson(JSONObject json) {
		this.nearMeters = JsonHelper.getFloat(json, "nearMeters", DEFAULT_NEAR_METERS);
		this.farMeters = JsonHelper.getFloat(json, "farMeters", DEFAULT_FAR_METERS);
		this.horizonMeters = JsonHelper.getFloat(json, "horizonMeters", DEFAULT_HORIZON_METERS);
		this.horizonStartDepth = JsonHelper.getFloat(json, "horizonStartDepth", DEFAULT_HORIZON_START_DEPTH);
		this.horizonGraphShiftX = JsonHelper.getFloat(json, "horizonGraphShiftX", DEFAULT_HORIZON_GRAPH_SHIFT_X);
	}
}
