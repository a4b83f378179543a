/*
 * Reads and writes one long in the "trial" node. The getter uses the read tree; the setter creates
 * the node in the write tree and invalidates it.
 */
package yo.host.settings.prefs;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The trial's start time, in the "trial" node of the options. 0 means no trial was started.
 */
public final class TrialPrefs {
	private static final String NODE = "trial";
	private static final String START_TIME = "startTime";

	private TrialPrefs() {
	}

	public static long getStartTime() {
		JSONObject json = JsonHelper.getJsonObject(Options.getRead().getJson(), NODE);
		// A missing node and a missing key both give 0.
		return json == null ? 0 : json.optLong(START_TIME, 0);
	}

	public static void setStartTime(long time) {
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), NODE, true);
		JsonHelper.put(json, START_TIME, time);
		Options.getWrite().invalidate();
	}
}
