package rs.lib.mp.locale;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Month and weekday names in the language of LocaleManager's locale. */
public final class DateNames {
	private DateNames() {
	}

	private static DateFormatSymbols symbols() {
		return DateFormatSymbols.getInstance(Locale.forLanguageTag(LocaleManager.getLocale()));
	}

	/** January first, index 0. */
	public static List<String> getMonthNames() {
		return new ArrayList<>(Arrays.asList(symbols().getMonths()).subList(0, 12));
	}

	/** Sunday first, index 0 (weekday numbers 1..7 less one). */
	public static List<String> getWeekdayNames() {
		return new ArrayList<>(Arrays.asList(symbols().getWeekdays()).subList(1, 8));
	}
}
