/*
 * Reads the long-term forecast switch from the shared "ui" node; when the key is absent, the
 * switch is on.
 */
package yo.host.settings.options;

import lib.core.json.JsonHelper;

/**
 * The long-term forecast's switch, in the "ui" node of the options.
 */
public final class Feature {
	private Feature() {
	}

	public static boolean isEnabled() {
		return JsonHelper.getBoolean(UiOptions.node(), "longTermForecast", true);
	}
}
