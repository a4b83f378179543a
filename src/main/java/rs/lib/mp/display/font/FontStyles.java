/*
 * Builds the default and medium styles from the display controller's current scale and caches each
 * one. A style is replaced only when its scaled size changes, so repeated calls at one scale
 * return the same FontStyle.
 */
package rs.lib.mp.display.font;

import rs.lib.mp.stage.controller.DisplayController;

/**
 * The text styles of a display's controls, in dp scaled by the display controller's scale: the
 * default (16 dp, as the skins' labels) and medium (18 dp, Android's medium text).
 */
public class FontStyles {
	private static final String FAMILY = "sans-serif";
	private final DisplayController controller;
	private FontStyle defaultStyle;
	private FontStyle mediumFont;

	public FontStyles(DisplayController controller) {
		this.controller = controller;
	}

	public FontStyle getDefaultStyle() {
		// At scale 2 the default style is 32 px and the medium style 36 px.
		float size = 16 * controller.getScale();
		if (defaultStyle == null || defaultStyle.getFontSize() != size) {
			defaultStyle = new FontStyle(FAMILY, size);
		}
		return defaultStyle;
	}

	public FontStyle getMediumFont() {
		float size = 18 * controller.getScale();
		if (mediumFont == null || mediumFont.getFontSize() != size) {
			mediumFont = new FontStyle(FAMILY, size);
		}
		return mediumFont;
	}

	/** The labels' text style (the default style). */
	public FontStyle getAtlas() {
		return getDefaultStyle();
	}
}
