/*
 * Holds the list of home-screen widgets and copies it to and from a JSON object, each entry an id
 * with an optional location id.
 */
package yo.widget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home-screen widgets, as kept in the "widgets" node of the options:
 * { widget: [ { id: 12, locationId: "gn:..." }, ... ] }.
 */
public class WidgetController {
	public static class WidgetInfo {
		public final int id;
		public String locationId;

		public WidgetInfo(int id, String locationId) {
			this.id = id;
			this.locationId = locationId;
		}
	}

	private final List<WidgetInfo> widgets = new ArrayList<>();

	public void readJson(JSONObject json) {
		// Cleared first so each read replaces the list; entries that are not objects or lack an id
		// are skipped, and a missing locationId reads as null. Example: a widget array of {"id":
		// 12} and "x" gives one widget, id 12, with no location.
		widgets.clear();
		JSONArray array = json.optJSONArray("widget");
		if (array == null) return;
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null || !item.has("id")) continue;
			widgets.add(new WidgetInfo(item.optInt("id"), item.optString("locationId", null)));
		}
	}

	public void writeJson(JSONObject json) {
		JSONArray array = new JSONArray();
		try {
			for (WidgetInfo widget : widgets) {
				JSONObject item = new JSONObject();
				item.put("id", widget.id);
				// putOpt leaves out a null locationId, so a write followed by a read gives null
				// back.
				item.putOpt("locationId", widget.locationId);
				array.put(item);
			}
			json.put("widget", array);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<WidgetInfo> getWidgets() {
		// The live list: changes made through it are written by the next writeJson.
		return widgets;
	}

	/**
	 * The first widget, or null when the app has none.
	 */
	public WidgetInfo findFirstWidget() {
		return widgets.isEmpty() ? null : widgets.get(0);
	}
}
