/*
 * Chooses between the inherited column layout and a private HorizontalLayout by orientation; any
 * value other than HORIZONTAL, unknown ones included, gives the column.
 */
package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.mp.pixi.DisplayObject;

/**
 * Places children in a column (VERTICAL, the base layout) or in a row (HORIZONTAL, as
 * HorizontalLayout), gap apart, inside padding. The values follow Android's configuration
 * orientation: 1 portrait (a column), 2 landscape (a row).
 */
public class LinearLayout extends LayoutAlgorithm {
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;

	private final HorizontalLayout row = new HorizontalLayout();
	private int orientation = VERTICAL;

	public void setOrientation(int value) {
		orientation = value;
	}

	public int getOrientation() {
		return orientation;
	}

	@Override
	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		if (orientation != HORIZONTAL) {
			super.layout(children, params, result);
			return;
		}
		// Settings are copied into the row on every call, so later changes here take effect.
		// Margin is folded into the row's padding (padding 4 and margin 2 give 6 on every side),
		// and maxCount is not passed on.
		row.setGap(gap);
		row.setPadding(padding + margin);
		row.setMode(mode);
		row.layout(children, params, result);
	}
}
