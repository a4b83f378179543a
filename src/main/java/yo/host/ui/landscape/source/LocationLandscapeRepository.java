/*
 * Builds a "Nearby" category from the photo landscapes listed in the current location's server
 * info. setLocationInfo must be called before filterItems or loadItems, because loadItems reads
 * the location's server info without a null check. filterItems calls loadItems, which passes each
 * server landscape entry through createItems. createItems turns each entry into a
 * PhotoLandscapeViewItem whose landscape and thumbnail URLs are resolved from its short id. The
 * category is added only when that list is non-empty.
 */
package yo.host.ui.landscape.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.core.Log2;

import rs.lib.mp.locale.LocaleManager;

import yo.host.Host;
import yo.host.settings.options.DeviceInfo;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.host.ui.landscape.viewitem.PhotoLandscapeViewItem;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.server.LandscapeServer;

public class LocationLandscapeRepository implements ViewItemFilter {
    private LocationInfo locationInfo;

    @Override
    public List<CategoryViewItem> filterItems(List<CategoryViewItem> list) {
        CategoryViewItem categoryViewItem = new CategoryViewItem("near", LocaleManager.translate("Nearby"));
        categoryViewItem.showTitle = true;
        List<LandscapeItem> landscapeItems = loadItems();
        if (!landscapeItems.isEmpty()) {
            categoryViewItem.items = landscapeItems;
        }
        // With no nearby landscapes the input list is returned untouched, so no empty "Nearby"
        // header is shown.
        if (landscapeItems.isEmpty()) return list;
        list.add(categoryViewItem);
        return list;
    }

    public List<LandscapeItem> loadItems() {
        Log2.log("LocationLandscapeRepository", "loadItems: started");
        long t = System.currentTimeMillis();
        // getServerInfo is taken as non-null here. A null getLandscapeItems result is handled by
        // createItems, which then returns an empty list.
        @SuppressWarnings("ConstantConditions") ServerLocationInfo.LandscapeItem[] data = locationInfo.getServerInfo().getLandscapeItems();
        List<LandscapeItem> landscapeItems = new ArrayList<>();
        landscapeItems.addAll(createItems(data));
        Log2.logf("LocationLandscapeRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - t);
        return landscapeItems;
    }

    private List<PhotoLandscapeViewItem> createItems(ServerLocationInfo.LandscapeItem[] landscapeItemInfos) {
        int landscapeCount;
        List<PhotoLandscapeViewItem> items = new ArrayList<PhotoLandscapeViewItem>();

        if (landscapeItemInfos == null) return items;

        landscapeCount = landscapeItemInfos.length;

        Log2.logf("LocationLandscapeRepository", "init adapter: landscape %d", landscapeCount);
        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();

        Host.geti().getLicenseManager().getTrialStatus();
        DeviceInfo.isLocked();

        // Every server entry becomes exactly one view item, in server order; nothing is filtered
        // or reordered.
        for (int i = 0; i < landscapeCount; i++) {
            ServerLocationInfo.LandscapeItem item = landscapeItemInfos[i];
            String id = item.shortId;
            String landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(id);
            PhotoLandscapeViewItem viewItem = new PhotoLandscapeViewItem(landscapeUrl);
            viewItem.title = item.name;
            viewItem.shortId = id;
            viewItem.thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(viewItem.shortId);
            LandscapeInfo info = landscapeInfoCollection.getInfo(landscapeUrl);
            // Arrays.binarySearch gives a reliable answer only when views is sorted ascending. A
            // null views array means no night view.
            viewItem.hasNightView = item.views != null && Arrays.binarySearch(item.views, LandscapeHolder.NIGHT) >= 0;
            // Marks the item as coming from the location's own landscape list.
            viewItem.fromLocation = true;
            if (info != null) {
                info.hasManifest();
            }
            items.add(viewItem);
        }
        return items;
    }

    /**
     * Must be set before loadItems runs. Only this reference is kept, and it is read again on
     * every load.
     */
    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
