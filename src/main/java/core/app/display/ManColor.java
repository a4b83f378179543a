/*
 * A colour quad that takes its source's colour each time the visible height is set. setSource
 * alone changes neither colour nor visibility, and later colour changes of the source show only at
 * the next setVisibleHeight.
 */
package core.app.display;

import app.render.gl.ColorQuad;
import rs.lib.mp.pixi.DisplayObject;

/**
 * The strip under a landscape shifted up: it continues the landscape's colour (its source's tint)
 * down to the screen's bottom. The visible height is how much of the source shows above it.
 */
public class ManColor extends ColorQuad {
	private DisplayObject source;
	private float visibleHeight;

	public ManColor() {
		name = "manColor";
	}

	public void setSource(DisplayObject source) {
		this.source = source;
	}

	public void setVisibleHeight(float value) {
		visibleHeight = value;
		// With nothing of the source on screen above the strip, there is no colour to continue.
		setVisible(source != null && value > 0);
		if (source != null) {
			// The colour is copied even while the strip is hidden, so it is current when a later
			// call shows it.
			setColor(source.getColor());
		}
	}

	public float getVisibleHeight() {
		return visibleHeight;
	}
}
