/*
 * Builds a display label from a name and value: null gives null, "notProvided" appends ":  ?" to
 * the name, and any other value returns the bare name.
 */
package app.weather.skyicon;

import rs.lib.mp.event.Signal;

public class ValueFormatter {
	public boolean showNotProvided = true;

	public ValueFormatter() {
		new Signal();
	}

	public void reset() {
	}

	public String formatValue(String name, String value) {
		if (value == null) {
			return null;
		}
		String str = "notProvided".equals(value) ? name + ":  ?" : name;
		return str;
	}

	/**
	 * True only when the value is "notProvided" and showNotProvided has been turned off.
	 */
	public boolean isNotProvided(String value) {
		return "notProvided".equals(value) && !showNotProvided;
	}
}
