/*
 * Passes the style straight to TextField's constructor and adds no behaviour of its own.
 */
package base.core.display.text;

import n.a.text.glyph.TextField;
import rs.lib.mp.display.font.FontStyle;

/** A one-line text field in a text style. */
public class TextLabel extends TextField {
	public TextLabel(FontStyle style) {
		super(style);
	}
}
