/*
 * Supplies the "Recent" category and loads imported landscapes from two sources. filterItems only
 * appends an empty category marked as loading. loadLandscapes reads the local recent directory,
 * appends the document-folder items, flags all of them local, removable and selectable, and keeps
 * the list for getLandscapes.
 */
package yo.host.ui.landscape.source;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.List;

import engine.core.Log2;
import lib.android.util.ListUtil;

import rs.lib.mp.locale.LocaleManager;

import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.valdero.core.LandscapeDirectory;

public class RecentLandscapeRepository implements ViewItemFilter {
	private LandscapeDirectory landscapeStorage;
	private LandscapeFileLoader fileSource;
	private final LandscapeSourceLoader internalSource;
	/**
	 * Null until loadLandscapes has run once, so getLandscapes returns null before that.
	 */
	private List<LandscapeItem> landscapes;

	public RecentLandscapeRepository(Context activityContext) {
		landscapeStorage = new LandscapeDirectory(activityContext);
		fileSource = new LandscapeFileLoader("recent", activityContext);
		internalSource = new LandscapeSourceLoader(activityContext, "recent");
	}

	@Override
	public List<CategoryViewItem> filterItems(List<CategoryViewItem> items) {
		CategoryViewItem categoryViewItem = new CategoryViewItem("recent", LocaleManager.translate("Recent"));
		categoryViewItem.items = Collections.emptyList();
		categoryViewItem.isLoading = true;
		items.add(categoryViewItem);
		return items;
	}

	public List<LandscapeItem> loadLandscapes() {
		long time = System.currentTimeMillis();
		File landscapeDir = new File(landscapeStorage.getDirectory(4));
		List<LandscapeItem> infos = fileSource.loadFromFile(landscapeDir);
		// Extends the list from loadFromFile in place, so local-file items come first, followed by
		// document-folder items sorted newest first.
		infos.addAll(internalSource.loadLandscapes());
		ListUtil.forEach(infos, new ListUtil.ForEach<LandscapeItem>() {
			@Override
			public void run() {
				getItem().local = true;
				getItem().isRemovable = getItem().selectable = true;
			}
		});
		landscapes = infos;
		Log2.logf("ImportedLandscapeRepository", "loadInfoAndViewItems: finished with %d items in %d ms",
				infos.size(), System.currentTimeMillis()-time);
		return infos;
	}

	public List<LandscapeItem> getLandscapes() {
		return landscapes;
	}
}
