package base.core.display.text;

import n.a.text.glyph.TextField;
import rs.lib.mp.display.font.Stage;

/** A one-line text field in a text style. */
public class TextLabel extends TextField {
	public TextLabel(Stage style) {
		super(style);
	}
}
