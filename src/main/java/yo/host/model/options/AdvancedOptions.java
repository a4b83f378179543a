/*
 * Reads switches from the "advanced" object of the current read options on every call, with
 * nothing cached. A missing key gives the default passed in: the sprite entry is not suppressed
 * and the timeline button shows.
 */
package yo.host.model.options;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * Advanced screen switches, in the "advanced" node of the options.
 */
public final class AdvancedOptions {
	private AdvancedOptions() {
	}

	private static JSONObject node() {
		return JsonHelper.getJsonObject(Options.getRead().getJson(), "advanced");
	}

	public static boolean isSpriteEntrySuppressed() {
		return JsonHelper.getBoolean(node(), "spriteEntrySuppressed", false);
	}

	public static boolean isTimelineButtonVisible() {
		return JsonHelper.getBoolean(node(), "timelineButton", true);
	}
}
