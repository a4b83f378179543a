/*
 * Lists a photo landscape under the "near" category, with its url as both id and landscapeId.
 */
package yo.host.ui.landscape.viewitem;

/**
 * A photo landscape of the location's "near" category, by its landscape url.
 */
public class PhotoLandscapeViewItem extends LandscapeItem {
	public boolean fromLocation;

	public PhotoLandscapeViewItem(String landscapeUrl) {
		super("near", landscapeUrl);
	}
}
