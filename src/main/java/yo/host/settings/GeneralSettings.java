/*
 * Reads "developerMode" from the options' "general" object on each call, false when absent; this
 * is the same object GeneralOptions reads.
 */
package yo.host.settings;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The developer switch, in the "general" node of the options.
 */
public final class GeneralSettings {
	private GeneralSettings() {
	}

	public static boolean isDeveloperMode() {
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), "general"), "developerMode", false);
	}
}
