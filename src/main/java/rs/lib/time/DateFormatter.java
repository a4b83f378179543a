/*
 * Builds date lines from ready-made strings, so only the language code picks the order and
 * separators. Codes are compared exactly, so "en-US" or null takes the day-before-month default.
 */
package rs.lib.time;

/** Joins a weekday, month and day of month into a date line in the order the language writes it. */
public class DateFormatter {
	protected DateFormatter() {
	}

	/**
	 * "Mon", "March" and "5" give "Mon, March 5" for en, "March 5, Mon" for ja, zh and ko, and
	 * "Mon, 5 March" for any other code.
	 */
	public static String format(String weekday, String month, String dayOfMonth, String language) {
		if ("en".equals(language)) {
			return weekday + ", " + month + " " + dayOfMonth;
		}
		if ("ja".equals(language) || "zh".equals(language) || "ko".equals(language)) {
			return month + " " + dayOfMonth + ", " + weekday;
		}
		return weekday + ", " + dayOfMonth + " " + month;
	}

	/**
	 * A short date without the weekday: the short month name (the full one where there is no short
	 * one) and the day of month, in the order the language writes them.
	 */
	public static String formatDate(String month, String shortMonth, String dayOfMonth, String language) {
		// A null or empty short name falls back to the full month: ("May", "", "3", "fr") gives "3
		// May".
		String name = shortMonth == null || shortMonth.isEmpty() ? month : shortMonth;
		if ("en".equals(language) || "ja".equals(language) || "zh".equals(language) || "ko".equals(language)) {
			return name + " " + dayOfMonth;
		}
		return dayOfMonth + " " + name;
	}
}
