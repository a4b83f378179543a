/*
 * Reads the "enabled" flag of the options' "hints" object on each call, true when absent.
 * HostModel keeps one instance and reads "menu" from the same object.
 */
package yo.host.settings;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/** The hints' switch, in the "hints" node of the options beside each hint's own flag. */
public final class HintSettings {
	/** Whether hints show at all; on unless the user switched them off. */
	public boolean isEnabled() {
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), "hints"), "enabled", true);
	}
}
