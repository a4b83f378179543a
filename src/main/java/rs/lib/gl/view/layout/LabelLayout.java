package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.mp.u.DisplayObject;

/**
 * A label's row: the optional content and the text side by side, each scaled by the label's
 * scale, aligned by setAlign as HorizontalLayout's vertical align.
 */
public class LabelLayout extends HorizontalLayout {
	private float scale = 1;

	public void setAlign(int value) {
		setVerticalAlign(value);
	}

	public void setScale(float value) {
		scale = value;
	}

	@Override
	public void layout(ArrayList<DisplayObject> children, LayoutParams params, LayoutResult result) {
		for (DisplayObject child : children) {
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
		super.layout(children, params, result);
	}
}
