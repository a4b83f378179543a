/*
 * Base layout that stacks children top to bottom. Each child up to maxCount is validated, placed
 * at the left inner edge and moved down by its height plus the gap, and the widest child sets the
 * measured width. A fixed params size replaces the measured one, and modes 1 and 2 then move every
 * child across the final inner width.
 */
package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Places children in a column from the top, gap apart, inside padding; the container takes the
 * widest child and the column's height unless the params fix a size.
 */
public class LayoutAlgorithm {
	protected float gap;
	protected float padding;
	protected float margin;
	/** How children line up across the column: 0 at the start, 1 centred, 2 at the end. */
	protected int mode;
	/** The most children the column places; the ones after are left out of the layout. */
	protected int maxCount = Integer.MAX_VALUE;

	public void setGap(float value) {
		gap = value;
	}

	public void setSpacing(float value) {
		setGap(value);
	}

	/** Places only the first count children (the tile's rows), the rest left out; 0 or less is no limit. */
	public void setRoot(int count) {
		maxCount = count > 0 ? count : Integer.MAX_VALUE;
	}

	public void setPadding(float value) {
		padding = value;
	}

	/** Space outside the padding on every side: the children move in by it and the container grows by twice it. */
	public void setMargin(float value) {
		margin = value;
	}

	/** Sets how children line up across the layout's direction: 0 start, 1 centre, 2 end. */
	public void setMode(int value) {
		mode = value;
	}

	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		DisplayUtil du = DisplayUtil.instance;
		// Empty input still gives a box of 2 * (padding + margin) on each axis, because y both
		// starts and ends with padding and margin.
		float y = margin + padding;
		float maxWidth = 0;
		for (int i = 0; i < children.size() && i < maxCount; i++) {
			DisplayObject child = children.get(i);
			du.validateSize(child);
			if (i > 0) y += gap;
			child.setX(margin + padding);
			child.setY(y);
			y += du.getHeight(child);
			maxWidth = Math.max(maxWidth, du.getWidth(child));
		}
		result.width = Float.isNaN(params.width) ? maxWidth + 2 * (padding + margin) : params.width;
		result.height = Float.isNaN(params.height) ? y + padding + margin : params.height;
		// Example with padding 4, margin 2, children 20 and 40 wide and mode 1: the width is 52
		// and the inner width 40, so the 20-wide child moves to x 6 + 10 = 16.
		if (mode == 1 || mode == 2) {
			float inner = result.width - 2 * (padding + margin);
			for (int i = 0; i < children.size(); i++) {
				DisplayObject child = children.get(i);
				float free = inner - du.getWidth(child);
				child.setX(padding + margin + (mode == 1 ? free / 2 : free));
			}
		}
	}
}
