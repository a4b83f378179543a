/*
 * Reads the "inspector" flag from GeneralOptions' node on each call; it is true when absent.
 */
package yo.host.model.options;

import lib.core.json.JsonHelper;

/**
 * Whether the weather inspector shows, in the "general" node of the options.
 */
public final class InspectorOptions {
	private InspectorOptions() {
	}

	public static boolean isEnabled() {
		return JsonHelper.getBoolean(GeneralOptions.node(), "inspector", true);
	}
}
