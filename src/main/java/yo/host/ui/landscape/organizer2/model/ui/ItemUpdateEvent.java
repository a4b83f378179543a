/*
 * categoryId is fixed at construction, while the flags start false and selectedIndex starts at -1
 * until it is set.
 */
package yo.host.ui.landscape.organizer2.model.ui;

/**
 * A category's items changed: removed, changed, or to be drawn again whole.
 */
public class ItemUpdateEvent {
	public final String categoryId;
	public boolean isRemoved;
	public boolean isChanged;
	public boolean fullUpdate;
	public int selectedIndex = -1;

	public ItemUpdateEvent(String categoryId) {
		this.categoryId = categoryId;
	}
}
