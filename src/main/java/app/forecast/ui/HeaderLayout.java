/*
 * Lays out its children on each onLayout pass. The content is stretched to the full header, the
 * menu button sits flush right, and the location button starts at scrollOffset with its right edge
 * limited by the menu button. The setters swap children and call invalidate2, so the next pass
 * places them.
 */
package app.forecast.ui;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.control.LayoutBox;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Highlighter;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObject;

/**
 * The screen's header view: its background, the location button at the start and the menu button
 * at the end, both centred in the header's height.
 */
public class HeaderLayout extends RsControl {
	/** Space before the location button. */
	public float scrollOffset;
	/** The header's text style, as the stage's skin gives it. */
	public rs.lib.mp.display.font.FontStyle background;
	public final ButtonView menuButton;
	/** The menu button's skin: dark when pressed, clear otherwise. */
	public final Highlighter buttonSkin;
	private DisplayObject content;
	private HeaderLocationButton locationButton;

	public HeaderLayout() {
		name = "header";
		setInteractive(true);
		menuButton = new ButtonView();
		menuButton.name = "menu-button";
		buttonSkin = new Highlighter();
		buttonSkin.setAlphaStyleName("darkBackgroundAlpha");
		buttonSkin.setColorStyleName("darkBackgroundColor");
		buttonSkin.setNormalAlpha(0);
		buttonSkin.setSelectedAlphaStyleName("darkBackgroundAlpha");
		buttonSkin.setSelectedColorStyleName("darkBackgroundColor");
		addChild(menuButton);
	}

	/** The background drawn behind the buttons, sized to the header. */
	public void setContent(DisplayObject value) {
		// Setting the same object again does nothing; otherwise the old one is removed first.
		if (content == value) return;
		if (content != null) removeChild(content);
		content = value;
		// Index 0 keeps the content behind both buttons.
		if (value != null) addChildAt(value, 0);
		invalidate2();
	}

	public DisplayObject getContent() {
		return content;
	}

	public void setLocationButton(HeaderLocationButton value) {
		if (locationButton == value) return;
		if (locationButton != null) removeChild(locationButton);
		locationButton = value;
		if (value != null) addChild(value);
		invalidate2();
	}

	public HeaderLocationButton getLocationButton() {
		return locationButton;
	}

	public float getMeasuredHeight() {
		return getHeight();
	}

	@Override
	protected void onLayout() {
		DisplayUtil du = DisplayUtil.instance;
		float w = getWidth();
		float h = getHeight();
		if (content != null) {
			du.setSize(content, w, h);
			// A LayoutBox content is validated right away, so its own children are placed in this
			// same pass.
			if (content instanceof LayoutBox) ((LayoutBox) content).validate();
		}
		// When the menu button is hidden, end stays at the full width.
		float end = w;
		if (menuButton.isVisible()) {
			menuButton.refresh();
			float bw = menuButton.getWidth();
			float bh = menuButton.getHeight();
			// With a width of 400 and a 48-wide menu button, end is 352. In a 56-high header, the
			// button's y is floor(8 / 2) = 4.
			end = w - bw;
			menuButton.setX((float) Math.floor(end));
			menuButton.setY((float) Math.floor((h - bh) / 2));
		}
		if (locationButton != null) {
			locationButton.refresh();
			float bh = locationButton.getHeight();
			// Coordinates are floored to whole pixels. With scrollOffset 16 and end 352, the max x
			// below becomes 336, and it never goes negative.
			locationButton.setX((float) Math.floor(scrollOffset));
			locationButton.setY((float) Math.floor((h - bh) / 2));
			// The location button gives way to the menu button.
			locationButton.setMaxX(Math.max(0, end - scrollOffset));
		}
	}
}
