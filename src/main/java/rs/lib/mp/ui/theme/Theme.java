/*
 * Asks the display controller that a subclass supplies for every value on each call, so the scale,
 * fonts and named int and float values follow that controller's current state.
 */
package rs.lib.mp.ui.theme;

import rs.lib.mp.display.font.FontStyles;
import rs.lib.mp.stage.controller.DisplayController;

/**
 * A stage's theme: the scale, style values and fonts of the display it draws on.
 */
public abstract class Theme {
	/** The display controller that holds the scale and the style values. */
	protected abstract DisplayController getDisplay();

	public float getScale() {
		return getDisplay().getScale();
	}

	public FontStyles getFonts() {
		return getDisplay().getFontManager();
	}

	public int getInt(String name) {
		return getDisplay().getInt(name);
	}

	public float getFloat(String name) {
		return getDisplay().getFloat(name);
	}
}
