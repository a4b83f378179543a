/*
 * Gives FontStyle's font name and pixel size under another class name and adds nothing to it.
 */
package rs.lib.mp.display.text;

import rs.lib.mp.display.font.FontStyle;

/**
 * A text style under the name the wait screen uses: the font style (family, size in pixels).
 */
public class TextFormat extends FontStyle {
	public TextFormat(String fontName, float fontSize) {
		super(fontName, fontSize);
	}
}
