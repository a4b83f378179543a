/*
 * A named map from aspect to unit id, built from alternating aspect and unit arguments and
 * editable from JSON. UnitManager reads the selected system's units when it formats values.
 * Changing units shows nothing by itself: apply must follow, and it fires UnitManager's change
 * signal only when this system is the selected one.
 */
package base.core.units;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rs.lib.mp.event.Event;

/**
 * The unit chosen for each aspect ("temperature", "wind_speed", "pressure", "distance", ...).
 */
public final class UnitSystem {
	private final String id;
	/**
	 * Insertion order is kept, so writeJson writes aspects in the order they were first put.
	 */
	private final Map<String, String> units = new LinkedHashMap<>();

	public UnitSystem(String id, String... aspectUnitPairs) {
		this.id = id;
		// The i + 1 bound drops an unpaired trailing aspect: ("temperature", "c", "wind_speed")
		// sets only temperature.
		for (int i = 0; i + 1 < aspectUnitPairs.length; i += 2) {
			units.put(aspectUnitPairs[i], aspectUnitPairs[i + 1]);
		}
	}

	public String getId() {
		return id;
	}

	public String getUnit(String aspect) {
		return units.get(aspect);
	}

	/**
	 * Celsius: the formatted temperature carries its own degree sign.
	 */
	public boolean hasDegreeSign() {
		return "c".equals(units.get("temperature"));
	}

	public boolean isMetric() {
		// Decided by the temperature unit alone: Celsius with mph counts as metric, Fahrenheit
		// with km does not.
		return hasDegreeSign();
	}

	/**
	 * Takes the units of the aspects the node names; the others stay.
	 */
	public void readJson(JSONObject json) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String aspect = keys.next();
			String unit = json.optString(aspect, null);
			if (unit != null) units.put(aspect, unit);
		}
	}

	public void writeJson(JSONObject json) throws JSONException {
		for (Map.Entry<String, String> e : units.entrySet()) {
			// Existing keys in the given object are overwritten by this system's units.
			json.put(e.getKey(), e.getValue());
		}
	}

	/**
	 * Puts changed units in force: the views of the selected system reformat.
	 */
	public void apply() {
		UnitManager manager = UnitManager.getInstance();
		// A system that is not selected changes nothing on screen, so no event is sent.
		if (manager.getUnitSystem() == this) manager.onChange.dispatch(new Event("change"));
	}
}
