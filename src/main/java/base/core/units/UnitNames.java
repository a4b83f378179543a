/*
 * A fixed table from unit ids to display text, filled once in the static block. localize looks the
 * id up and passes the entry, or the id itself when there is none, through
 * LocaleManager.translate.
 */
package base.core.units;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.locale.LocaleManager;

/**
 * The shown names of the unit ids of a UnitSystem ("mps" is "m/s"), translated.
 */
public final class UnitNames {
	private static final Map<String, String> names = new HashMap<>();

	static {
		names.put("c", "\u00b0C");
		names.put("f", "\u00b0F");
		names.put("mps", "m/s");
		names.put("kph", "km/h");
		names.put("mph", "mph");
		names.put("kn", "kn");
		names.put("mbar", "mbar");
		names.put("inhg", "inHg");
		names.put("mmhg", "mmHg");
		names.put("km", "km");
		names.put("mi", "mi");
		names.put("mm", "mm");
		names.put("in", "in");
	}

	private UnitNames() {
	}

	/** The translated name of the unit id; an unknown id is shown as it is, null as empty. */
	public static String localize(String unit) {
		if (unit == null) return "";
		String name = names.get(unit);
		// "mps" is translated as "m/s"; an id without an entry, such as "xyz", is translated as
		// "xyz".
		return LocaleManager.translate(name != null ? name : unit);
	}
}
