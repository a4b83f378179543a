/*
 * Adds no members, and its private constructor means it is never instantiated.
 */
package rs.lib.time;

/** The date formats of DateFormatter, under the name the forecast tiles use. */
public final class DateUtil extends DateFormatter {
	private DateUtil() {
	}
}
