/*
 * Builds its two labels in onInitialize from the stage's display controller and keeps the texts in
 * fields until then. Setters called earlier only store their values, and the first updateLabels
 * shows them. doLayout places icons and labels left to right and sizes the button to fit them.
 * applyColors reads the stage styles again whenever it is called.
 */
package app.forecast.ui;

import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.gl.view.StateWrapper;
import rs.lib.mp.stage.controller.DisplayController;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.ObjectUtil;

/**
 * The header's location button: the geo arrow, the location's name over its region and the search
 * icon in a row, at least buttonSize high, over the state skin the stage's skin gives it.
 */
public class HeaderLocationButton extends StateWrapper {
	private final HeaderLayout header;
	private int buttonSize;
	public TextureDisplayObject geoLocationIcon;
	public TextureDisplayObject searchIcon;
	private String overrideText;
	private String primaryText;
	private String secondaryText;
	private TextField primaryLabel;
	private TextField secondaryLabel;

	public HeaderLocationButton(HeaderLayout header) {
		super(null);
		this.header = header;
	}

	public HeaderLayout getHeader() {
		return header;
	}

	public boolean getTouchChildren() {
		return isTouchChildren();
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public void setButtonSize(int value) {
		// Only a real change triggers a new layout.
		if (buttonSize == value) return;
		buttonSize = value;
		invalidate2();
	}

	/** The title shown until a primary text is set. */
	public void setOverrideText(String value) {
		if (ObjectUtil.equal(overrideText, value)) return;
		overrideText = value;
		updateLabels();
	}

	public void setPrimaryText(String value) {
		if (ObjectUtil.equal(primaryText, value)) return;
		primaryText = value;
		updateLabels();
	}

	/** The line under the title; null hides it. */
	public void setSecondaryText(String value) {
		if (ObjectUtil.equal(secondaryText, value)) return;
		secondaryText = value;
		updateLabels();
	}

	@Override
	protected void onInitialize() {
		DisplayController dc = requireStage().getDisplayController();
		TextField primary = new TextField(dc.getFontManager().getDefaultStyle());
		primary.name = "primary";
		secondaryLabel = new TextField(dc.getEvents().getStage());
		secondaryLabel.name = "secondary";
		// The region line is drawn at 0.8 scale; its size enters the layout through the scaled
		// text measures.
		secondaryLabel.setScaleX(0.8f);
		secondaryLabel.setScaleY(0.8f);
		primaryLabel = primary;
		addChild(primaryLabel);
		addChild(secondaryLabel);
		updateLabels();
		applyColors();
	}

	private void updateLabels() {
		// Before onInitialize the labels do not exist, so only the stored texts change.
		if (primaryLabel == null) return;
		// A primary text wins over the override: with override "?" and no primary text, the title
		// reads "?".
		String title = primaryText != null ? primaryText : overrideText;
		primaryLabel.setText(title != null ? title : "");
		secondaryLabel.setText(secondaryText != null ? secondaryText : "");
		// An empty subtitle is hidden the same way as null.
		secondaryLabel.setVisible(secondaryText != null && secondaryText.length() != 0);
		invalidate2();
	}

	/** Colours the labels and icons with the stage's "color" and "alpha" styles. */
	public void applyColors() {
		if (getStage() == null || primaryLabel == null) return;
		DisplayController dc = getStage().getDisplayController();
		int color = dc.getInt("color");
		// A colour of -1 counts as unset and falls back to white; a NaN alpha falls back to 1.
		if (color == -1) color = 0xffffff;
		float alpha = dc.getFloat("alpha");
		if (Float.isNaN(alpha)) alpha = 1;
		primaryLabel.setColor(color);
		primaryLabel.setAlpha(alpha);
		secondaryLabel.setColor(color);
		// The region line is fainter than the name.
		secondaryLabel.setAlpha(0.7f * alpha);
	}

	@Override
	protected void doLayout() {
		DisplayUtil du = DisplayUtil.instance;
		float scale = getStage() != null ? getStage().getDisplayController().getDpiScale() : 1;
		float gap = 8 * scale;
		float pad = 8 * scale;
		float textWidth = 0;
		float textHeight = 0;
		if (primaryLabel != null) {
			textWidth = primaryLabel.textScaledWidth();
			textHeight = primaryLabel.textScaledHeight();
			if (secondaryLabel.isVisible()) {
				textWidth = Math.max(textWidth, secondaryLabel.textScaledWidth());
				textHeight += secondaryLabel.textScaledHeight();
			}
		}
		// At dpiScale 2, gap and pad are both 16. With label heights 30 and 24, h =
		// max(buttonSize, 54 + 32), which is 86 for a buttonSize of 72.
		float h = Math.max(buttonSize, textHeight + 2 * pad);
		float x = pad;
		x = place(geoLocationIcon, x, h, gap, du);
		if (primaryLabel != null) {
			float y = (h - textHeight) / 2;
			primaryLabel.setX(x);
			primaryLabel.setY(y);
			secondaryLabel.setX(x);
			// The region line sits right under the title, and the two are centred vertically as
			// one block.
			secondaryLabel.setY(y + primaryLabel.textScaledHeight());
			x += textWidth + gap;
		}
		x = place(searchIcon, x, h, gap, du);
		// The last gap is swapped for the end padding. After a 24-wide arrow, 200-wide text and a
		// 24-wide search icon, x is 312, and the width is 312 - 16 + 16 = 312.
		applySize(x - gap + pad, h, false);
	}

	private float place(DisplayObject icon, float x, float h, float gap, DisplayUtil du) {
		// A null or hidden icon takes no space and adds no gap.
		if (icon == null || !icon.isVisible()) return x;
		icon.setX(x);
		icon.setY((h - du.getHeight(icon)) / 2);
		return x + du.getWidth(icon) + gap;
	}
}
