/*
 * Formatting helpers on the companion object; formatNumber, formatIndex and fromInt all return
 * zeroPad's result unchanged.
 */
package rs.lib.util

class StringUtil {
	companion object {
		@JvmField
		val INSTANCE = Companion

		/**
		 * Two digits at least: 7 gives "07", 12 gives "12".
		 */
		fun zeroPad(n: Int): String = String.format("%02d", n)

		fun formatNumber(n: Int): String = zeroPad(n)

		fun formatIndex(n: Int): String = zeroPad(n)

		fun fromInt(n: Int): String = zeroPad(n)

		/**
		 * Only the first character is upper-cased; an empty string comes back empty.
		 */
		fun capitalize(s: String): String = s.replaceFirstChar { it.uppercaseChar() }

		/**
		 * Each line of text indented by two spaces.
		 */
		@JvmStatic
		fun indent(text: String): String = text.lines().joinToString("\n") { "  $it" }
	}
}
