/*
 * Adds nothing; the private constructor leaves only the inherited static methods.
 */
package rs.lib.mp.locale;

/** The month and weekday names of DateNames, under the name the forecast tiles use. */
public final class TimeLocale extends DateNames {
	private TimeLocale() {
	}
}
