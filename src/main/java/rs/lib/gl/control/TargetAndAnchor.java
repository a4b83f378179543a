/*
 * Pairs a container with an optional anchor child so new objects are inserted just before the
 * anchor, or appended when there is none.
 */
package rs.lib.gl.control;

import engine.core.Log2;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;

public class TargetAndAnchor {
	public DisplayObjectContainer target;
	public DisplayObject anchor;
	
	public TargetAndAnchor() {
		this(null, null);
	}

	public void add(DisplayObject o) {
		if (target == null) {
			Log2.error("TargetAndAnchor.add(), target missing");
			return;
		}
		// If the anchor sits at index 2, the new object takes index 2 and the anchor shifts to 3;
		// an anchor that is not a child gives -1 and the object is appended.
		int index = anchor != null  ? target.getChildren().indexOf(anchor) : -1;
		if (index == -1) {
			target.addChild(o);
		} else {
			target.addChildAt(o, index);
		}
	}

	public TargetAndAnchor(DisplayObjectContainer target, DisplayObject anchor) {
		super();
		this.target = target;
		this.anchor = anchor;
	}
}
