package rs.lib.time;

/** Joins a weekday, month and day of month into a date line in the order the language writes it. */
public final class DateFormatter {
	private DateFormatter() {
	}

	public static String format(String weekday, String month, String dayOfMonth, String language) {
		if ("en".equals(language)) {
			return weekday + ", " + month + " " + dayOfMonth;
		}
		if ("ja".equals(language) || "zh".equals(language) || "ko".equals(language)) {
			return month + " " + dayOfMonth + ", " + weekday;
		}
		return weekday + ", " + dayOfMonth + " " + month;
	}
}
