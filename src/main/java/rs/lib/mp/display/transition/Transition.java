package rs.lib.mp.display.transition;

/**
 * A transition a display controller runs for one of its phases (show, hide, enter, exit, pause,
 * resume); ControllerEvents holds one for each. The clock views draw their text in the phase's
 * font style, so a transition is a font style.
 */
public class Transition extends rs.lib.mp.display.font.Stage {
	public Transition(String fontName, float fontSize) {
		super(fontName, fontSize);
	}
}
