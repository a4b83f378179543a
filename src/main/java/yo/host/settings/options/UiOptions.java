/*
 * Reads the "ui" node of the options from the read tree only; nothing here writes. node() is
 * package-private and is shared with Feature and IndicatorOptions, which read their own keys from
 * the same node.
 */
package yo.host.settings.options;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * Which parts of the main screen show, in the "ui" node of the options.
 */
public final class UiOptions {
	private UiOptions() {
	}

	static JSONObject node() {
		return JsonHelper.getJsonObject(Options.getRead().getJson(), "ui");
	}

	/**
	 * A panel ("header", "forecastPanel", "timeBar"...) shows unless switched off.
	 */
	public static boolean isVisible(String panelId) {
		// The panel switches sit in a nested "visible" object under the node, keyed by panel id.
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(node(), "visible"), panelId, true);
	}

	public static boolean isMomentEnabled() {
		return JsonHelper.getBoolean(node(), "moment", true);
	}

	/**
	 * Live: the screen follows the current time; else the user swipes through it.
	 */
	public static boolean isLive() {
		// The default is false, so the screen is swiped by hand until live is stored as true.
		return JsonHelper.getBoolean(node(), "live", false);
	}
}
