/*
 * Builds the "Live landscapes" category from the built-in plugin landscape ids, optionally led by
 * a "Default" item for the selected landscape. setParams copies the live flag and the selected
 * landscape from a LandscapeManager, and it must run before loadItems for the default item to
 * appear. Each item gets its info from the shared LandscapeInfoCollection and a thumbnail from
 * getThumbnailUrl, which picks a bundled asset, a cache file or a remote URL. updateItemState
 * derives the vip and locked flags from the trial status and the device lock, and it is static so
 * that other code can refresh existing items.
 */
package yo.host.ui.landscape.source;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.core.Log2;

import app.landscape.plugins.PluginLandscapes;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;
import yo.host.Host;
import yo.host.settings.TrialStatus;
import yo.host.settings.options.DeviceInfo;
import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.valdero.core.LandscapeDirectory;

public class NativeLandscapeRepository implements ViewItemFilter {

    /**
     * Supplies the local directory where thumbnails of landscapes that are neither network nor
     * http landscapes are looked up.
     */
    private LandscapeDirectory thumbnailCache;
    private boolean liveEnabled;
    private String selectedLandscapeId;
    private String selectedLandscapeName;

    public NativeLandscapeRepository(Context context) {
        thumbnailCache = new LandscapeDirectory(context);
    }

    @Override
    public List<CategoryViewItem> filterItems(List<CategoryViewItem> items) {
        CategoryViewItem categoryViewItem = new CategoryViewItem("native", LocaleManager.translate("Live landscapes"));
        categoryViewItem.items = loadItems();
        categoryViewItem.showTitle = true;
        items.add(categoryViewItem);
        return items;
    }

    public void setParams(LandscapeManager lm) {
        liveEnabled = lm.liveEnabled;
        selectedLandscapeId = lm.selectedLandscapeId;
        selectedLandscapeName = lm.selectedLandscapeName;
    }

    public List<LandscapeItem> loadItems() {
        Log2.log("NativeLandscapeRepository", "loadItems: started");
        long t = System.currentTimeMillis();
        List<String> nativeLandscapeIds = Arrays.asList(PluginLandscapes.nativeIds);
        // The extra slot leaves room for the optional default item that goes ahead of the native
        // ones.
        List<LandscapeItem> landscapeItems = new ArrayList<>(nativeLandscapeIds.size() + 1);

        // The default entry appears only when a selected name is known and live landscapes are
        // enabled, and it is always first in the list.
        if (selectedLandscapeName != null && liveEnabled) {
            String landscapeId = Host.geti().getRandomLandscapeController().resolveLandscapeId(selectedLandscapeId);
            // When the selected id cannot be resolved, a fixed built-in landscape id is used
            // instead.
            if (landscapeId == null) landscapeId = "com.yowindow.village";
            ObjectUtil.checkNotNull(landscapeId, "landscapeId can NOT be null");
            LandscapeInfo landscapeInfo = LandscapeInfoCollection.getInstance().getInfo(landscapeId);
            String defaultName = LocaleManager.translate("Default");
            // The manifest name is appended in parentheses, e.g. "Default (Village)" when the
            // translated manifest name is "Village". With no info or no manifest the title stays
            // "Default".
            if (landscapeInfo != null && landscapeInfo.getManifest() != null) {
                defaultName += " (" + LocaleManager.translate(landscapeInfo.getManifest().getName()) + ")";
            }

            LandscapeItem item = new LandscapeItem("native", landscapeId);
            item.landscapeInfo = landscapeInfo;
            item.title = defaultName;
            item.isNative = true;
            item.isDefault = true;
            if (landscapeInfo != null) {
                item.thumbnailUrl = getThumbnailUrl(landscapeInfo);
            }

            landscapeItems.add(item);
        }

        if (nativeLandscapeIds != null) {
            for (String nativeId : nativeLandscapeIds) {
                LandscapeInfo nativeLandscapeInfo = LandscapeInfoCollection.getInstance().getInfo(nativeId);
                // Each native id must have info with a manifest in the collection, because both
                // are dereferenced without a check.
                String name = LocaleManager.translate(nativeLandscapeInfo.getManifest().getName());

                LandscapeItem item = new LandscapeItem("native", nativeLandscapeInfo.getLandscapeId());
                item.landscapeInfo = nativeLandscapeInfo;
                item.title = name;
                item.thumbnailUrl = getThumbnailUrl(nativeLandscapeInfo);
                item.isNative = true;
                // Unlike the default item, native items also get their vip and locked flags set.
                updateItemState(item);

                landscapeItems.add(item);

            }
        }

        Log2.logf("NativeLandscapeRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - t);
        return landscapeItems;
    }

    // Updates the vip and locked flags of the item, returns true if any of them changed.
    public static boolean updateItemState(LandscapeItem item) {
        boolean dirty = false;
        LandscapeInfo info = item.landscapeInfo;
        boolean deviceLocked = DeviceInfo.isLocked();
        TrialStatus trialStatus = Host.geti().getLicenseManager().getTrialStatus();
        // Example: an inactive trial, a station landscape that is not a network landscape, and
        // level 2 give unlock true, vip true and locked false. A locked device then stores both
        // flags as false.
        boolean unlock = trialStatus.isInactive() && info.isStation()
                && (!info.isNetworkLandscape() || !trialStatus.hasNotableDate());
        boolean vip = unlock && info.getLevel() != 0;
        dirty |= item.isVip != vip;
        item.isVip = vip && !deviceLocked;
        boolean locked = unlock && info.getLevel() == 0;
        dirty |= locked != item.isLocked;
        item.isLocked = locked && !deviceLocked;
        return dirty;
    }

    private String getThumbnailUrl(LandscapeInfo info) {
        // Network landscape ids take their thumbnail from the bundled assets, named after the last
        // dot-separated part of the id.
        if (LandscapeInfo.isNetworkId(info.getLandscapeId())) {
            return getAssetThumbnailUrl(info.getLandscapeId());
        }

        String landscapeId = info.getLandscapeId();
        String path = thumbnailCache.getDirPath(3);
        Uri landscapeUri = Uri.parse(landscapeId);
        String name = landscapeUri.getLastPathSegment();
        // Local thumbnails sit in the cache directory, named by the id's last path segment plus
        // the ".thumb_new2" suffix.
        String url = "file://" + new File(path + File.separator + name + ".thumb_new2").getAbsolutePath();
        // An id starting with http is a remote landscape. Its thumbnail is thumb.jpg under that
        // id, and this replaces the cache path.
        if (landscapeId.startsWith("http") || landscapeId.startsWith("https"))
            url = landscapeId + "/thumb.jpg";
        return url;
    }

    private static String getAssetThumbnailUrl(String landscapeId) {
        // Takes the text after the last dot, e.g. id "a.b.village" gives "village". An id with no
        // dot keeps its whole text, since lastIndexOf returns -1.
        String name = landscapeId.substring(landscapeId.lastIndexOf(".") + 1, landscapeId.length());
        return "file:///android_asset/landscape/thumb/" + name + ".jpg";
    }

}
