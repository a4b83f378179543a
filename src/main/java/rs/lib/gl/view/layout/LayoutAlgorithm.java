package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.u.DisplayObject;

/**
 * Places children in a column from the top, gap apart, inside padding; the container takes the
 * widest child and the column's height unless the params fix a size.
 */
public class LayoutAlgorithm {
	protected float gap;
	protected float padding;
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

	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		DisplayUtil du = DisplayUtil.instance;
		float y = padding;
		float maxWidth = 0;
		for (int i = 0; i < children.size() && i < maxCount; i++) {
			DisplayObject child = children.get(i);
			du.validateSize(child);
			if (i > 0) y += gap;
			child.setX(padding);
			child.setY(y);
			y += du.getHeight(child);
			maxWidth = Math.max(maxWidth, du.getWidth(child));
		}
		result.width = Float.isNaN(params.width) ? maxWidth + 2 * padding : params.width;
		result.height = Float.isNaN(params.height) ? y + padding : params.height;
	}
}
