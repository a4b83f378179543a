package app.forecast.panel;

import app.render.gl.ColorQuad;

import rs.lib.mp.u.DisplayObjectContainer;

/**
 * Thin quad drawn along the bottom edge of the panel, captionOffset pixels tall.
 */
public class BottomLine extends DisplayObjectContainer {
	private ForecastPanel captionText;
	private ColorQuad owner;
	int captionOffset;

	public BottomLine(ForecastPanel value) {
		captionText = value;
	}

	/**
	 * Needs onInit to have run first, since owner is created there.
	 */
	public void updatePosition() {
		captionText.getDaySelection();
		owner.setX(0);
		owner.setWidth(captionText.getWidth());
		owner.setY(captionText.getHeight() - captionOffset);
	}

	@Override
	protected void onInit() {
		super.onInit();
		float scale = getStageRef().getModel().getScale();
		// Line thickness is 2 at scale 1, truncated to whole pixels.
		captionOffset = (int)(scale * 2);
		ColorQuad o = new ColorQuad();
		owner = o;
		o.setHeight(captionOffset);
		addChild(o);
	}
}
