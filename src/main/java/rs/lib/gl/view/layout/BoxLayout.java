package rs.lib.gl.view.layout;

/**
 * A row of children inside padding, aligned across the row by setAlign (HorizontalLayout's
 * vertical align).
 */
public class BoxLayout extends HorizontalLayout {
	public void setAlign(int value) {
		setVerticalAlign(value);
	}
}
