/*
 * Adds a single "Random" category whose only item's thumbnail is read from the host's random
 * landscape controller. That thumbnail is read again on every filterItems or updateThumbnail call.
 * To refresh an existing category, call updateThumbnail on the category that filterItems built.
 * setRandomEnabled only decides whether the category is flagged new.
 */
package yo.host.ui.landscape.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import rs.lib.mp.locale.LocaleManager;

import yo.host.Host;
import yo.host.RandomLandscape;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.model.server.LandscapeServer;

/**
 * Produces the random landscape category, holding a single item with the thumbnail
 * of the current random landscape.
 */
public final class RandomLandscapeRepository implements ViewItemFilter {

    private boolean randomEnabled;

    public final void setRandomEnabled(boolean randomEnabled) {
        this.randomEnabled = randomEnabled;
    }

    @Override
    public List<CategoryViewItem> filterItems(List<CategoryViewItem> list) {
        CategoryViewItem categoryViewItem = new CategoryViewItem("random", LocaleManager.translate("Random"));
        if (this.randomEnabled) {
            categoryViewItem.isNew = true;
        }
        LandscapeItem item = new LandscapeItem("random", "#random");
        item.thumbnailUrl = this.getCurrentThumbnailUrl();
        ArrayList items = new ArrayList(1);
        items.add(item);
        categoryViewItem.items = items;
        // CollectionsKt.plus returns a new list with the category appended and leaves the caller's
        // list unchanged, whereas the other repositories add to the list in place.
        return CollectionsKt.plus((Collection) list, (Object) categoryViewItem);
    }

    public final void updateThumbnail(CategoryViewItem categoryViewItem) {
        // Expects the category made by filterItems, whose single item sits at index 0.
        LandscapeItem categoryItem = categoryViewItem.items.get(0);
        categoryItem.thumbnailUrl = this.getCurrentThumbnailUrl();
    }

    private String getCurrentThumbnailUrl() {
        Host host = Host.geti();
        RandomLandscape randomLandscape = host.getRandomLandscapeController().getRandomLandscape();
        String id = randomLandscape.getCurrentId();
        String nextId = randomLandscape.getNextId();
        boolean isSwitchTimeReached = randomLandscape.isSwitchTimeReached();
        // Once the switch time is reached and a next id exists, the thumbnail already shows the
        // next landscape; otherwise it shows the current one.
        String currentId = isSwitchTimeReached && nextId != null ? (String) nextId : id;
        String resolvedId = currentId;
        // No id gives a null thumbnail URL; otherwise the id is shortened before the URL is
        // resolved.
        return resolvedId != null ? LandscapeServer.resolvePhotoThumbnailUrl(LandscapeServer.getShortId((String) currentId)) : null;
    }

    public static final class Companion {

        private Companion() {
        }

    }

    static {
        new Companion();
    }
}
