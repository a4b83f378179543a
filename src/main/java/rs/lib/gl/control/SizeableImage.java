/*
 * Stores a width and height and rebuilds the layout when they change; subclasses must override
 * layout, or the first resize throws.
 */
package rs.lib.gl.control;

import rs.lib.mp.pixi.DisplayObjectContainer;

public class SizeableImage extends DisplayObjectContainer {
	
	protected float width;
	protected float height;
	/**
	 * Always lays out, even when both values are unchanged, and lays out only once for both
	 * values.
	 */
	public void setSize(float w, float h) {
		width = w;
		height = h;
		layout();
	}

	public float getHeight() {
		return height;
	}

	public float getImageHeight() {
		return getHeight();
	}

	public float getWidth() {
		return width;
	}

	protected void layout() {
		throw new RuntimeException("override SizeableImage.layout() method");
	}
	
	public void setHeight(float h) {
		if (height == h) return;
		height = h;
		layout();
	}
	
	public void setWidth(float w) {
		if (width == w) return;
		width = w;
		layout();
	}
}
