/*
 * Lays children out left to right in two passes: the first validates every child's size and takes
 * the tallest as the row height, and the second places each child at the running x, adds its width
 * and puts the gap between children. Left and right padding fall back to the shared padding while
 * they are NaN, and top and bottom always use the shared padding.
 */
package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places children in a row from the left, gap apart, inside padding; verticalAlign puts each
 * child at the top (0), middle (1) or bottom (2) of the row.
 */
public class HorizontalLayout extends LayoutAlgorithm {
	private int verticalAlign;
	private float paddingLeft = Float.NaN;
	private float paddingRight = Float.NaN;

	/** The padding before the first child; the common padding when unset. */
	public void setPaddingLeft(float value) {
		paddingLeft = value;
	}

	/** The padding after the last child; the common padding when unset. */
	public void setPaddingRight(float value) {
		paddingRight = value;
	}

	public void setVerticalAlign(int value) {
		verticalAlign = value;
	}

	/** Where children sit in the row: 0 top, 1 middle, 2 bottom (setVerticalAlign). */
	public void setAlign(int value) {
		setVerticalAlign(value);
	}

	/** Across a row the mode is the vertical align. */
	@Override
	public void setMode(int value) {
		setVerticalAlign(value);
	}

	/** The space kept around the row (the padding). */
	public void setMargin(float value) {
		setPadding(value);
	}

	@Override
	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		DisplayUtil du = DisplayUtil.instance;
		float rowHeight = 0;
		for (int i = 0; i < children.size(); i++) {
			du.validateSize(children.get(i));
			rowHeight = Math.max(rowHeight, du.getHeight(children.get(i)));
		}
		// A fixed height replaces the measured one: params.height 100 with padding 10 gives a row
		// of 80, and result.height comes back as 100.
		if (!Float.isNaN(params.height)) rowHeight = params.height - 2 * padding;
		float x = Float.isNaN(paddingLeft) ? padding : paddingLeft;
		for (int i = 0; i < children.size(); i++) {
			DisplayObject child = children.get(i);
			if (i > 0) x += gap;
			float h = du.getHeight(child);
			float y = padding;
			// With a row of 40 and padding 10, a 20-high child lands at y 20 under align 1 and at
			// y 30 under align 2.
			if (verticalAlign == 1) y += (rowHeight - h) / 2;
			else if (verticalAlign == 2) y += rowHeight - h;
			child.setX(x);
			child.setY(y);
			x += du.getWidth(child);
		}
		result.width = Float.isNaN(params.width) ? x + (Float.isNaN(paddingRight) ? padding : paddingRight) : params.width;
		result.height = rowHeight + 2 * padding;
	}
}
