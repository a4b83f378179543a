/*
 * Supplies the "My landscapes" category of the landscape picker and loads the user's own
 * landscapes. filterItems appends one category, which is locked, a loading placeholder, or a
 * preview with the current selection followed by two placeholders. updateCategory later fills a
 * category with the list from the last loadLandscapes call. loadLandscapes first migrates legacy
 * files, then gathers items from the document folder (when Config.usePermissions is set) and from
 * the local author directory, and publishes an id map for findById through the app handler.
 * setSelection must run before the other methods, because each of them may read the selection.
 */
package yo.host.ui.landscape.source;

import engine.core.Config;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine.core.App;
import engine.core.Log2;
import lib.android.system.permission.PermissionHelper;
import lib.android.system.permission.PermissionUtil;
import lib.android.util.ListUtil;

import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.Assert;

import yo.host.Host;
import yo.host.settings.OptionsSync;
import yo.host.ui.landscape.LandscapeFolder;
import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.host.ui.landscape.viewitem.PlaceholderItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.valdero.core.LandscapeDirectory;

/**
 * Repository for an item view category "My landscapes" with author's landscapes.
 */
public class AuthorLandscapeRepository implements ViewItemFilter {
	private LandscapeDirectory landscapeStorage;
	private LandscapeFileLoader fileSource;
	private final LandscapeSourceLoader internalSource;
	/**
	 * Swapped whole through the app handler by loadLandscapes, so findById sees either the
	 * previous map or the complete new one.
	 */
	private Map<String, LandscapeItem> landscapesById = new HashMap<>();
	private Context appContext = App.getInstance().getContext();
	private Handler handler = App.getInstance().getHandler();
    private LandscapeManager selection;
	/**
	 * Starts empty and is replaced by each loadLandscapes call; updateCategory shows whatever list
	 * is stored here.
	 */
	private List<LandscapeItem> loadedItems = Collections.emptyList();

	public AuthorLandscapeRepository (Context activityContext) {
		landscapeStorage = new LandscapeDirectory(activityContext);
		fileSource = new LandscapeFileLoader("author", activityContext);
		internalSource = new LandscapeSourceLoader(activityContext, "author");
	}

	/**
	 * Preview shown before loading finishes: the current selection as an item marked current, plus
	 * two placeholder items with ids "0" and "1". It needs the selected id to resolve to a
	 * LandscapeInfo with a manifest, which filterItems checks before calling it.
	 */
	private CategoryViewItem buildAuthorCategory() {
		CategoryViewItem viewItem = new CategoryViewItem("author", LocaleManager.translate("My landscapes"));
		viewItem.showAddButton = false;
		viewItem.showRemoveButton = false;
		viewItem.showEditButton = false;
		viewItem.hasSelection = true;
		viewItem.collapsed = false;

		viewItem.items = new ArrayList<>();
		LandscapeInfo selectionInfo = LandscapeInfoCollection.getInstance().getInfo(selection.getSelectedId());
		LandscapeDirectory landscapeDir = new LandscapeDirectory(appContext);
		LandscapeItem selectedItem = LandscapeFileLoader.createInfo("author", selectionInfo, landscapeDir);
		selectedItem.isCurrent = true;
		viewItem.items.add(selectedItem);
		for (int i = 0; i < 2; i++) {
			viewItem.items.add(PlaceholderItem.create("author", Integer.toString(i)));
		}
		return viewItem;
	}

	/**
	 * Used when storage is not ready: no items and no selection, though the remove and edit flags
	 * are set.
	 */
	private CategoryViewItem buildLockedCategory() {
		CategoryViewItem viewItem = new CategoryViewItem("author", LocaleManager.translate("My landscapes"));
		viewItem.showRemoveButton = true;
		viewItem.showEditButton = true;
		viewItem.showAddButton = false;
		viewItem.hasSelection = false;
		viewItem.collapsed = false;
		viewItem.hasItems = false;
		return viewItem;
	}

	/**
	 * Only isLoading is set, so every other flag keeps its CategoryViewItem default.
	 */
	private CategoryViewItem buildPlaceholderCategory() {
		CategoryViewItem viewItem = new CategoryViewItem("author", LocaleManager.translate("My landscapes"));
		viewItem.isLoading = true;
		return viewItem;
	}

	@Override
	public List<CategoryViewItem> filterItems (List<CategoryViewItem> items) {
		CategoryViewItem viewItem;
		// With Config.usePermissions, the category is ready if the write permission is granted or
		// the landscape folder is ready; the single | evaluates both sides. Without it, only the
		// permission counts.
		boolean hasWritePermission = PermissionUtil.isGranted(appContext, "android.permission.WRITE_EXTERNAL_STORAGE");
		boolean ready = Config.usePermissions ?
				hasWritePermission | Host.getInstance().getModel().getLandscapeFolder().isReady() : hasWritePermission;
		if (!ready) {
			viewItem = buildLockedCategory();
		}
		else {
			String selectedId = selection.getSelectedId();
			// The preview is built only when the selected landscape is in the user's own area and
			// has a registered info with a manifest. A selection outside that area falls through
			// to the loading placeholder.
			if (selectedId != null && isOwnLandscape(selectedId)
					&&  LandscapeInfoCollection.getInstance().getInfo(selectedId) != null
					&& LandscapeInfoCollection.getInstance().getInfo(selectedId).hasManifest()) {
				viewItem = buildAuthorCategory();
			} else {
				viewItem = buildPlaceholderCategory();
			}
		}
		Assert.notNull(viewItem, "Category view item not initialized");
		items.add(viewItem);
		return items;
	}

	private boolean isOwnLandscape(String landscapeId) {
		LandscapeFolder folder = Host.getInstance().getModel().getLandscapeFolder();
		if(folder.isReady()) {
			return folder.containsPath(landscapeId, LandscapeFolder.FolderKind.MY);
		}
		return landscapeId.startsWith("file://"+new LandscapeDirectory(appContext).getDirectory(1));
	}

	/**
	 * Fills the category from loadedItems, then sets the buttons. Remove is offered only when no
	 * loaded item is the current selection. A locked selection hides the items, edit and remove in
	 * every case.
	 */
	public void updateCategory (CategoryViewItem viewItem) {
		viewItem.isLoading = false;
		viewItem.hasItems = !(viewItem.items = loadedItems).isEmpty();

		// reset item states
		viewItem.showEditButton = true;
		viewItem.showRemoveButton = true;
		viewItem.hasSelection = false;
		viewItem.showAddButton = true;

		List<LandscapeItem> items = loadedItems;
		viewItem.hasItems = items != null && !items.isEmpty();
		if (selection.locked) {
			viewItem.showRemoveButton = false;
			viewItem.hasItems = false;
			viewItem.showEditButton = false;
		}
		// Without the permission model, editing also needs the read permission.
		if (!Config.usePermissions) {
			if (!PermissionHelper.hasPermission(appContext, "android.permission.READ_EXTERNAL_STORAGE")) {
				viewItem.showEditButton = false;
			}
		}
		if (loadedItems != null && selection.getSelectedId() != null) {
			// Marks the loaded item whose id equals the selected id; finding one also sets
			// hasSelection, which turns off the remove button below.
			LandscapeItem selectedItem = ListUtil.find(loadedItems, new ListUtil.Condition<LandscapeItem>() {
				@Override
				protected boolean condition () {
					return item.id.equals(selection.getSelectedId());
				}
			});
			if (selectedItem != null) {
				selectedItem.selected = true;
				viewItem.hasSelection = true;
			}
		}
		viewItem.showRemoveButton = !viewItem.hasSelection;
		if (selection.locked) {
			viewItem.showRemoveButton = false;
			viewItem.hasSelection = false;
			viewItem.hasItems = false;
			viewItem.showEditButton = false;
		}
	}

	public List<LandscapeItem> loadLandscapes() {
        long time = System.currentTimeMillis();
        LandscapeMigrator migrator = new LandscapeMigrator();
        // Migration runs before loading, so moved files are read from their new place in the same
        // call. A non-empty old-to-new id map is posted to the options sync for remapping.
        if (migrator.hasLegacyFiles()) {
            Log2.log("AuthorLandscapeRepository", "loadInfoAndViewItems: performing migration");
            boolean migrationOk = migrator.migrate(appContext);
            Log2.logf("AuthorLandscapeRepository", "loadInfoAndViewItems: finished ok=%b", migrationOk);
            OptionsSync sync = Host.getInstance().getModel().getOptionsSync();
            final Map<String, String> migratedIds = migrator.getMigratedFiles();
            if (!migratedIds.isEmpty()) {
                handler.post(() -> sync.remapLandscapes(migratedIds));
            }
        }
		List<LandscapeItem> newSource = new ArrayList<>();
		// Document-folder items are listed before the items read from the local author directory.
		if (Config.usePermissions) {
			newSource.addAll(internalSource.loadLandscapes());
		}
		File landscapeDir = new File(landscapeStorage.getDirectory(1));
		newSource.addAll(fileSource.loadFromFile(landscapeDir));
		final Map<String, LandscapeItem> idToItem = new HashMap<>();
		// Every loaded item is flagged editable, local, hidden, removable and selectable, and is
		// marked selected when its id matches the current selection. When two items share an id,
		// the later one replaces the earlier one in the map.
		ListUtil.forEach(newSource, new ListUtil.ForEach<LandscapeItem>() {
			@Override
			public void run() {
				item.editable = true;
				item.local = true;
				item.hidden = true;
				item.isRemovable = item.selectable = true;
				item.selected = item.id.equals(selection.getSelectedId());
				idToItem.put(item.id, item);
			}
		});
		// loadedItems is assigned at once, while the id map is swapped through the handler. Until
		// that post runs, findById may still answer from the previous load.
		loadedItems = newSource;
		handler.post(() -> this.landscapesById = idToItem);
		Log2.logf("AuthorLandscapeRepository", "loadInfoAndViewItems: finished with %d items in %d ms",
				newSource.size(), System.currentTimeMillis()-time);
		return newSource;
	}

	/**
	 * Asserts that it runs on the main thread, and returns null for ids missing from the last
	 * published map.
	 */
	public LandscapeItem findById(String landscapeId) {
		Assert.mainThread();
		return landscapesById.get(landscapeId);
	}

	public void setSelection(LandscapeManager selection) {
        this.selection = selection;
    }
}
