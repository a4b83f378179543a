/*
 * Reads the "general" options object again on each call. node() is package-visible, so
 * InspectorOptions reads the same object. Defaults: hud and side bar on, sprite entry not
 * disabled.
 */
package yo.host.model.options;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * General screen switches, in the "general" node of the options.
 */
public final class GeneralOptions {
	private GeneralOptions() {
	}

	static JSONObject node() {
		return JsonHelper.getJsonObject(Options.getRead().getJson(), "general");
	}

	public static boolean isHudEnabled() {
		return JsonHelper.getBoolean(node(), "hud", true);
	}

	public static boolean isSideBarEnabled() {
		return JsonHelper.getBoolean(node(), "sideBar", true);
	}

	public static boolean isSpriteEntryDisabled() {
		return JsonHelper.getBoolean(node(), "spriteEntryDisabled", false);
	}
}
