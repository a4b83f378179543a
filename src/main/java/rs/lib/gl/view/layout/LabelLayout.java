/*
 * Routes a label's scale setting into the gap of the BoxLayout it extends, so setScale(4) is the
 * same call as setGap(4).
 */
package rs.lib.gl.view.layout;

/**
 * A label's box: the optional content and the text side by side; the label's scale (4 density
 * units where the inspector sets it) is the gap between them.
 */
public class LabelLayout extends BoxLayout {
	public void setScale(float value) {
		setGap(value);
	}
}
