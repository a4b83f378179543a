/*
 * Reads the temperature indicator's hidden flag from the shared "ui" node; when the key is absent,
 * the indicator shows.
 */
package yo.host.settings.options;

import lib.core.json.JsonHelper;

/**
 * The temperature indicator's switch, in the "ui" node of the options.
 */
public final class IndicatorOptions {
	private IndicatorOptions() {
	}

	public static boolean isHidden() {
		return JsonHelper.getBoolean(UiOptions.node(), "indicatorHidden", false);
	}
}
