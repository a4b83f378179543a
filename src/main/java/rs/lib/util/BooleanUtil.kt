/*
 * Only a case-insensitive match counts, so " true", "yes" and null all give false.
 */
package rs.lib.util

class BooleanUtil {
	companion object {
		/**
		 * "true" in any case gives true; null and anything else false.
		 */
		fun parseBoolean(s: String?): Boolean = s.equals("true", ignoreCase = true)
	}
}
