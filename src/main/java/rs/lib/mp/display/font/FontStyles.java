package rs.lib.mp.display.font;

import rs.lib.mp.stage.controller.DisplayController;

/**
 * The text styles of a display's controls, in dp scaled by the display controller's scale: the
 * default (16 dp, as the skins' labels) and medium (18 dp, Android's medium text).
 */
public class FontStyles {
	private static final String FAMILY = "sans-serif";
	private final DisplayController controller;
	private Stage defaultStyle;
	private Stage mediumFont;

	public FontStyles(DisplayController controller) {
		this.controller = controller;
	}

	public Stage getDefaultStyle() {
		float size = 16 * controller.getScale();
		if (defaultStyle == null || defaultStyle.getFontSize() != size) {
			defaultStyle = new Stage(FAMILY, size);
		}
		return defaultStyle;
	}

	public Stage getMediumFont() {
		float size = 18 * controller.getScale();
		if (mediumFont == null || mediumFont.getFontSize() != size) {
			mediumFont = new Stage(FAMILY, size);
		}
		return mediumFont;
	}

	/** The labels' text style (the default style). */
	public Stage getAtlas() {
		return getDefaultStyle();
	}
}
