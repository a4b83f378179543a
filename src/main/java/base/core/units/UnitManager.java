package base.core.units;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.locale.LocaleManager;

/**
 * The unit systems and the selected one. Weather values come in metric units (degrees Celsius, m/s,
 * millibars, km, mm) and are formatted in the selected system's units.
 */
public final class UnitManager {
	private static final UnitManager instance = new UnitManager();

	public final Signal<Event> onChange = new Signal<>();
	private final Map<String, UnitSystem> systems = new LinkedHashMap<>();
	private UnitSystem selected;

	private UnitManager() {
		add(new UnitSystem("metric", "temperature", "c", "wind_speed", "mps", "pressure", "mbar", "distance", "km", "visibility", "km", "precipitation", "mm"));
		add(new UnitSystem("us", "temperature", "f", "wind_speed", "mph", "pressure", "inhg", "distance", "mi", "visibility", "mi", "precipitation", "in"));
		add(new UnitSystem("custom", "temperature", "c", "wind_speed", "mps", "pressure", "mbar", "distance", "km", "visibility", "km", "precipitation", "mm"));
		selected = systems.get(getDefaultId());
	}

	public static UnitManager getInstance() {
		return instance;
	}

	private void add(UnitSystem system) {
		systems.put(system.getId(), system);
	}

	public UnitSystem get(String id) {
		return systems.get(id);
	}

	/**
	 * "us" for a United States locale, "metric" for the others.
	 */
	public String getDefaultId() {
		return LocaleManager.getLocale().endsWith("-us") ? "us" : "metric";
	}

	public UnitSystem getUnitSystem() {
		return selected;
	}

	public void select(String id) {
		UnitSystem system = systems.get(id);
		if (system == null) throw new IllegalArgumentException("Unknown unit system, id=" + id);
		if (system == selected) return;
		selected = system;
		onChange.dispatch(new Event("change"));
	}

	/**
	 * The metric value in the selected unit of the aspect, rounded; Celsius with a degree sign, or with the unit's shown name.
	 */
	public String format(String aspect, float value, boolean withUnit) {
		String unit = selected.getUnit(aspect);
		String text;
		if (unit == null) {
			text = String.valueOf(Math.round(value));
		} else if (unit.equals("inhg")) {
			text = String.format(Locale.US, "%.2f", value * 0.02953f);
		} else if (unit.equals("in")) {
			text = String.format(Locale.US, "%.2f", value / 25.4f);
		} else {
			text = String.valueOf(Math.round(convert(unit, value)));
			if (unit.equals("c") && !withUnit) text += "\u00b0";
		}
		return withUnit && unit != null ? text + " " + UnitNames.localize(unit) : text;
	}

	private static float convert(String unit, float value) {
		switch (unit) {
			case "f": return value * 9f / 5f + 32f;
			case "kph": return value * 3.6f;
			case "mph": return value * 2.236936f;
			case "kn": return value * 1.943844f;
			case "mmhg": return value * 0.750062f;
			case "mi": return value * 0.621371f;
			default: return value;
		}
	}
}
