/*
 * Two independent checks on a single character's Unicode block; neither looks at neighbouring
 * characters.
 */
package rs.lib.util

/**
 * Characters a line may break after without a space: CJK ideographs, kana and hangul, and CJK
 * punctuation.
 */
class TextUtil {
	companion object {
		/**
		 * A Char is one UTF-16 unit, so only the listed blocks of the basic plane can ever match.
		 */
		fun isBreakableChar(c: Char): Boolean {
			val block = Character.UnicodeBlock.of(c)
			return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.HIRAGANA
				|| block == Character.UnicodeBlock.KATAKANA
				|| block == Character.UnicodeBlock.HANGUL_SYLLABLES
		}

		/**
		 * The whole half- and full-width block counts, so full-width Latin letters and digits
		 * answer true as well.
		 */
		fun isBreakablePunctuation(c: Char): Boolean {
			val block = Character.UnicodeBlock.of(c)
			return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
		}
	}
}
