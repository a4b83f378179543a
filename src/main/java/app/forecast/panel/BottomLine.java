package app.forecast.panel;

import app.render.gl.ColorQuad;

import rs.lib.mp.pixi.DisplayObjectContainer;

/**
 * Thin quad drawn along the bottom edge of the panel, thickness pixels tall.
 */
public class BottomLine extends DisplayObjectContainer {
	private ForecastPanel panel;
	private ColorQuad line;
	int thickness;

	public BottomLine(ForecastPanel value) {
		panel = value;
	}

	/**
	 * Needs onInit to have run first, since line is created there.
	 */
	public void updatePosition() {
		panel.getDaySelection();
		line.setX(0);
		line.setWidth(panel.getWidth());
		line.setY(panel.getHeight() - thickness);
	}

	@Override
	protected void onInit() {
		super.onInit();
		float scale = getStageRef().getModel().getScale();
		// Line thickness is 2 at scale 1, truncated to whole pixels.
		thickness = (int)(scale * 2);
		ColorQuad o = new ColorQuad();
		line = o;
		o.setHeight(thickness);
		addChild(o);
	}
}
