/*
 * Reads month and weekday names from Java's DateFormatSymbols and reshapes them into zero-based
 * lists. format takes its language as an argument instead of using LocaleManager's.
 */
package rs.lib.mp.locale;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Month and weekday names in the language of LocaleManager's locale. */
public class DateNames {
	protected DateNames() {
	}

	private static DateFormatSymbols symbols() {
		return DateFormatSymbols.getInstance(Locale.forLanguageTag(LocaleManager.getLocale()));
	}

	/** January first, index 0. */
	public static List<String> getMonthNames() {
		// getMonths returns 13 entries; the first 12 are kept and copied into a list the caller
		// may change.
		return new ArrayList<>(Arrays.asList(symbols().getMonths()).subList(0, 12));
	}

	/** Sunday first, index 0 (weekday numbers 1..7 less one). */
	public static List<String> getWeekdayNames() {
		// getWeekdays leaves index 0 unused and puts Sunday at 1, so entries 1..7 are taken.
		return new ArrayList<>(Arrays.asList(symbols().getWeekdays()).subList(1, 8));
	}

	/** Short month names, January first, index 0. */
	public static List<String> getShortMonthNames() {
		return new ArrayList<>(Arrays.asList(symbols().getShortMonths()).subList(0, 12));
	}

	/** The short weekday name of the local time's day (as TimeUtil counts local days), in language. */
	public static String format(long time, String language) {
		String[] names = DateFormatSymbols.getInstance(Locale.forLanguageTag(language)).getShortWeekdays();
		// The short names keep that layout, so the day number is used as the index as it is.
		return names[rs.lib.mp.time.TimeUtil.getDayOfWeek(time)];
	}
}
