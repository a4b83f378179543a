/*
 * Builds placeholder items whose ids carry a "#placeholder" prefix: create("near", "2") gives the
 * id "#placeholder2".
 */
package yo.host.ui.landscape.viewitem;

/**
 * An empty cell that keeps a category's place while its landscapes load.
 */
public class PlaceholderItem extends LandscapeItem {
	private PlaceholderItem(String categoryId, String id) {
		super(categoryId, "#placeholder" + id);
	}

	public static LandscapeItem create(String categoryId, String id) {
		return new PlaceholderItem(categoryId, id);
	}
}
