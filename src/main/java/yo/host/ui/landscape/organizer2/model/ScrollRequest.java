/*
 * The target category and item index are fixed at construction. The three flags start false and
 * are set afterwards to say how to scroll.
 */
package yo.host.ui.landscape.organizer2.model;

/**
 * Where the organizer's list scrolls to: a category and an item in it.
 */
public class ScrollRequest {
	public final int categoryIndex;
	public final int itemIndex;
	public boolean verticalScroll;
	public boolean immediate;
	public boolean smoothScroll;

	public ScrollRequest(int categoryIndex, int itemIndex) {
		this.categoryIndex = categoryIndex;
		this.itemIndex = itemIndex;
	}
}
