package rs.lib.gl.view;

/**
 * Implemented by views that can show a selected state.
 */
public interface Selectable {
	/**
	 * Applies the selected state; repeating the current value may be ignored.
	 */
	void setSelected(boolean selected);

}
