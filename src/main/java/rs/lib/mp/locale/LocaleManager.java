/*
 * Holds the current locale as a normalized lower-case tag, sets the rtl flag from the tag's
 * language part and notifies onChange. The translate methods return their key with {i}
 * placeholders filled in, and the fixed-word getters go through them.
 */
package rs.lib.mp.locale;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The app's locale. Texts are looked up by their English wording, which is the key; with no
 * translation table in the app, the key is the text shown. onChange is dispatched when the locale
 * changes.
 */
public final class LocaleManager {
	/**
	 * Both "he" and "iw" are listed, so either Hebrew code sets rtl.
	 */
	private static final List<String> RTL_LANGUAGES = Arrays.asList("ar", "fa", "he", "iw", "ur", "yi");

	public static final Signal<Event> onChange = new Signal<>();
	public static boolean rtl = false;
	private static String locale = "en";
	private static String appName = "";

	/**
	 * The locale as a lower-case tag, such as "en" or "pt-br".
	 */
	public static String getLocale() {
		return locale;
	}

	public static void setLocale(Locale value) {
		String tag = value.getLanguage();
		if (!value.getCountry().isEmpty()) tag += "-" + value.getCountry();
		setLocale(tag);
	}

	public static void setLocale(String value) {
		String tag = value.replace('_', '-').toLowerCase(Locale.ROOT);
		// Normalizing first makes "PT_BR" and "pt-br" the same tag, so setting the same tag again
		// dispatches nothing.
		if (tag.equals(locale)) return;
		locale = tag;
		// rtl is set before the dispatch, so listeners read the new value; "ar-eg" gives language
		// "ar" and rtl true.
		rtl = RTL_LANGUAGES.contains(getLanguage(tag));
		onChange.dispatch(new Event("change"));
	}

	/**
	 * The language part of a locale tag: "pt" for "pt-br".
	 */
	public static String getLanguage(String locale) {
		int i = locale.indexOf('-');
		if (i == -1) i = locale.indexOf('_');
		return (i == -1 ? locale : locale.substring(0, i)).toLowerCase(Locale.ROOT);
	}

	public static String translate(String key) {
		return key;
	}

	/**
	 * Translates the pattern, then puts args[i] in place of each "{i}".
	 */
	public static String translate(String pattern, String... args) {
		String s = translate(pattern);
		for (int i = 0; i < args.length; i++) {
			// Replacement runs in index order over the whole string, so text brought in by an
			// earlier argument is searched by later ones, and a null argument shows as "null". For
			// example, translate("{0} of {1}", "3", "5") gives "3 of 5".
			s = s.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return s;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String value) {
		appName = value;
	}

	public static String getSettingsName() {
		return translate("Settings");
	}

	public static String getDoneText() {
		return translate("Done");
	}

	public static String acceptText() {
		return translate("Accept");
	}
}
