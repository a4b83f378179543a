package rs.lib.mp.ui.text;

import rs.lib.mp.display.font.Stage;

/** A text style: the font and its size. */
public class TextStyle extends Stage {
	public TextStyle(String fontName, float fontSize) {
		super(fontName, fontSize);
	}
}
