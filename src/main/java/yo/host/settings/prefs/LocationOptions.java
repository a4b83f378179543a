/*
 * Stores one city id in the "location" node of the options. The getter reads the read tree; the
 * setter creates the node in the write tree and invalidates it after each write.
 */
package yo.host.settings.prefs;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The location options: the city last chosen for the geo location in the organizer.
 */
public final class LocationOptions {
	private static final String NODE = "location";
	private static final String SELECTED_CITY_ID = "selectedCityId";

	private LocationOptions() {
	}

	public static String getSelectedCityId() {
		JSONObject json = JsonHelper.getJsonObject(Options.getRead().getJson(), NODE);
		// Null both when the node is missing and when the key is absent, because null is given to
		// optString as its fallback.
		return json == null ? null : json.optString(SELECTED_CITY_ID, null);
	}

	public static void setSelectedCityId(String id) {
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), NODE, true);
		JsonHelper.put(json, SELECTED_CITY_ID, id);
		Options.getWrite().invalidate();
	}
}
