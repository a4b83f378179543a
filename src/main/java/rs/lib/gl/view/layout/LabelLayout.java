package rs.lib.gl.view.layout;

import java.util.ArrayList;

import rs.lib.mp.u.DisplayObject;

/**
 * A label's box: the optional content and the text side by side, each scaled by the label's scale.
 */
public class LabelLayout extends BoxLayout {
	private float scale = 1;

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
