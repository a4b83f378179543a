/*
 * Gives each theme subclass one reload Signal, created with the host and never replaced, so
 * listeners can subscribe once; subclasses supply dispose.
 */
package rs.lib.mp.display.font;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Holds the glyphs of the text fields; the reload signal tells them their glyph regions are gone.
 * It is the stage's theme (Stage.getTheme()): with the fonts, the display's scale and style values.
 */
public abstract class FontHost extends rs.lib.mp.ui.theme.Theme {
	private final Signal<Event> reloadSignal = new Signal<>();

	public Signal<Event> getReloadSignal() {
		return this.reloadSignal;
	}

	public abstract void dispose();
}
