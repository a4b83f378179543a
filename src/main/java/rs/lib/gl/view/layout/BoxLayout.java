/*
 * Runs HorizontalLayout's layout, then only raises the reported size to the minimums; the children
 * keep their places. Example: a row 80 wide with minWidth 120 reports 120 while its children still
 * span 80.
 */
package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.mp.pixi.DisplayObject;

/**
 * A row of children inside padding, aligned across the row by setAlign (HorizontalLayout's
 * vertical align), and at least minWidth by minHeight.
 */
public class BoxLayout extends HorizontalLayout {
	private float minWidth;
	private float minHeight;

	public void setAlign(int value) {
		setVerticalAlign(value);
	}

	public void setMinWidth(float value) {
		minWidth = value;
	}

	public void setMinHeight(float value) {
		minHeight = value;
	}

	@Override
	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		super.layout(children, params, result);
		result.width = Math.max(result.width, minWidth);
		result.height = Math.max(result.height, minHeight);
	}
}
