/*
 * Lets a plain font style serve as a transition, which is a Palette under another class name, and
 * wraps the style only when it is not one already.
 */
package rs.lib.mp.display.transition;

/**
 * A transition a display controller runs for one of its phases (show, hide, enter, exit, pause,
 * resume); ControllerEvents holds one for each. The clock views draw their text in the phase's
 * font style, so a transition is a font style (a palette, so tiles may tint it).
 */
public class Transition extends rs.lib.mp.display.theme.Palette {
	public Transition(String fontName, float fontSize) {
		super(fontName, fontSize);
	}

	/** The style as a transition: itself when it is one, else a transition of the same font and size. */
	public static Transition of(rs.lib.mp.display.font.FontStyle style) {
		if (style == null || style instanceof Transition) return (Transition) style;
		// The new transition starts from a cleared colour matrix, so a tint on a Palette passed in
		// is not carried over.
		return new Transition(style.getFontName(), style.getFontSize());
	}
}
