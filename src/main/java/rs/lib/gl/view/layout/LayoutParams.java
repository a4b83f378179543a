/*
 * A fresh instance leaves both axes to be measured; set a finite value to fix one of them.
 */
package rs.lib.gl.view.layout;

/**
 * The size a layout is asked to fill; NaN lets the layout size that axis from the children.
 */
public class LayoutParams {
	public float width = Float.NaN;
	public float height = Float.NaN;
}
