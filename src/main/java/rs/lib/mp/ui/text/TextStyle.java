/*
 * Adds nothing to FontStyle: the font name and size go straight to its constructor.
 */
package rs.lib.mp.ui.text;

import rs.lib.mp.display.font.FontStyle;

/** A text style: the font and its size. */
public class TextStyle extends FontStyle {
	public TextStyle(String fontName, float fontSize) {
		super(fontName, fontSize);
	}
}
