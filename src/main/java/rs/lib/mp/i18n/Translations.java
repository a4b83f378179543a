/*
 * Returns every key unchanged, so callers show the English wording as passed.
 */
package rs.lib.mp.i18n;

/**
 * The English text is the key; with no translation loaded it is returned as it is.
 */
public final class Translations {
	public static String translate(String key) {
		return key;
	}
}
