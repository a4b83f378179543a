/*
 * position is -1 until set; the flags say whether the item at that position was updated or
 * removed.
 */
package yo.host.ui.landscape.organizer2.model.ui;

/**
 * An item of a category changed or went away, at its position.
 */
public class SelectionEvent {
	public String categoryId;
	public int position = -1;
	public boolean updated;
	public boolean removed;
}
