/*
 * Drives the landscape picker screen. It builds a repository of landscape categories and four
 * controllers (create/discovery, import, migration, action mode), and exposes their state to the
 * UI as LiveData and Signals. The host must call onViewCreated or loadLandscape first, because
 * most methods read the LandscapeManager stored in landscape. Each categories emission runs
 * onItemsLoaded, which marks the selected item and posts a one-time scroll request. A click goes
 * through onItemClick to loadItem, then to updateLandscape and selectItem, and ends in
 * deliverResult, which publishes a LandscapeResult. Results from launched activities return
 * through onActivityResult and are routed by request code; hiding the fragment starts a timer that
 * later sets disposeLive.
 */
package yo.host.ui.landscape.organizer2;

import engine.core.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lib.core.AppBuildConfig;
import engine.core.Log2;
import lib.android.system.permission.PermissionUtil;
import lib.core.android.system.StorageUtil;
import lib.core.event.ObservableValue;
import rs.lib.mp.event.Signal;
import lib.core.util.CollectionUtil;
import core.app.util.ItemCondition;

import ui.activity.ResultListener;
import platform.common.text.ids.IdUtil;

import rs.lib.mp.Analytics;
import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;
import rs.lib.mp.util.url.UrlUtil;

import yo.host.Host;
import yo.host.migration.MigrationTask;
import yo.host.search.SearchStore;
import yo.host.settings.TrialStatus;
import yo.host.settings.options.LandscapeOptions;
import yo.host.settings.prefs.LocationOptions;
import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.card.CardEditorFactory;
import yo.host.ui.landscape.category.CategoryFactory;
import yo.host.ui.landscape.controller.ActionModeController;
import yo.host.ui.landscape.controller.CreateLandscapeController;
import yo.host.ui.landscape.controller.LandscapeChoiceController;
import yo.host.ui.landscape.controller.LandscapeImportController;
import yo.host.ui.landscape.controller.LandscapeMigrationController;
import yo.host.ui.landscape.organizer.ContentInfoReader;
import yo.host.ui.landscape.organizer2.state.ActionModeState;
import yo.host.ui.landscape.organizer2.state.ActivityRequest;
import yo.host.ui.landscape.organizer2.state.ChoiceState;
import yo.host.ui.landscape.organizer2.state.ErrorMessage;
import yo.host.ui.landscape.organizer2.model.LockedChoiceState;
import yo.host.ui.landscape.organizer2.state.PermissionRequest;
import yo.host.ui.landscape.organizer2.model.PermissionStatus;
import yo.host.ui.landscape.organizer2.state.ProgressState;
import yo.host.ui.landscape.organizer2.model.ScrollRequest;
import yo.host.ui.landscape.organizer2.model.ShowcaseState;
import yo.host.ui.landscape.organizer2.model.ui.ChoiceRequest;
import yo.host.ui.landscape.organizer2.model.ui.DiscoveryState;
import yo.host.ui.landscape.organizer2.model.ui.FabState;
import yo.host.ui.landscape.organizer2.model.ui.ItemUpdateEvent;
import yo.host.ui.landscape.organizer2.model.ui.LandscapeLoadedEvent;
import yo.host.ui.landscape.organizer2.model.ui.LandscapeResult;
import yo.host.ui.landscape.organizer2.model.ui.SelectionEvent;
import yo.host.ui.landscape.source.NativeLandscapeRepository;
import yo.host.ui.landscape.source.Resource;
import yo.host.ui.landscape.source.ShowcaseRepository;
import yo.host.ui.landscape.source.ViewItemRepository;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.location.LocationManager;

/**
 * The observers registered with observeForever in the constructor outlive any fragment, so
 * onCleared removes the ones this class keeps references to.
 */
public class LandscapeOrganizerViewModel extends AndroidViewModel {
    /**
     * Ten minutes, that is 600000 ms; startDisposeTimer uses it as the delay before
     * onDisposeTimeTick sets disposeLive to true.
     */
    public static final long DISPOSE_DELAY_MILLIS = (Debug.isTest ? TimeUnit.MINUTES : TimeUnit.MINUTES).toMillis(10L);
    private static final String TAG = "LandscapeOrganizerViewModel";
    /**
     * Holds the id of the landscape treated as selected. storeSearch seeds it,
     * onItemSelectionChanged sets it to the newly selected id or to null on deselect, and
     * onItemsLoaded falls back to the isDefault item when it is null.
     */
    private final SearchStore searchStore;
    private ViewItemRepository itemsRepository;
    /**
     * Set when an item is edited, created or reloaded from the card screen. It is copied into each
     * LandscapeResult, and while true it stops loadItem from showing the menu-mode prompt.
     */
    private boolean modified;
    /**
     * Set by reloadUserItems and cleared by onRestoringFinished, which runs on the next repository
     * item update seen through getItemChangedLive. While set, onItemsLoaded does not auto-scroll.
     */
    private boolean restoring;
    /**
     * Stays false until the first onItemsLoaded finishes, so on that first pass non-native
     * categories get wasShown = false; on later passes they get true.
     */
    private boolean categoriesLoaded;
    private boolean unlocked;
    /**
     * Keeps onViewCreated from adding a second forwarding listener to
     * actionModeController.selectionEvents when the view is created again for the same ViewModel.
     */
    private boolean selectionListenerAdded;
    /**
     * Null until loadLandscape runs; most handlers dereference it without checking.
     */
    private LandscapeManager landscape;
    private LandscapeChoiceController choiceController = new LandscapeChoiceController();
    /**
     * Starts true and becomes false once scrollToItemIfNeeded posts a request, so the automatic
     * scroll happens at most once per ViewModel.
     */
    private boolean scrollPending = true;
    /**
     * Non-null only between startDisposeTimer and cancelDisposeTimer.
     */
    private Timer disposeTimer;
    /**
     * Trial status captured once at construction; isLandscapeChanged compares it with the current
     * status to detect a change.
     */
    private final boolean isPremium;
    /**
     * Attached to discoveryHelper.storageGrantedEvent; once storage access is granted, the author
     * and recent categories are reloaded.
     */
    private final EventListener<Event> loadingFinishedListener = o -> {
        reloadUserItems();
    };
    /**
     * An imported landscape URI is loaded as a "recent" item with result code -1, which goes
     * through the same prompt and result path as a click.
     */
    private final Observer<Uri> uriObserver = uri -> {
        loadItem(new LandscapeRequest(uri.toString(), "recent", null), -1);
    };
    /**
     * The value from the reloadCategory LiveData is used as a category id to reload; it is not treated
     * as an analytics name.
     */
    private final Observer<String> categoryReloadObserver = new Observer<String>() {
        @Override
        public void onChanged(String value) {
            itemsRepository.reloadCategoryItems(value);
        }
    };
    /**
     * The emitted list is ignored; onItemsLoaded reads the current value straight from the
     * repository.
     */
    private final Observer<List<CategoryViewItem>> categoriesObserver = categoriesMap -> {
        onItemsLoaded();
    };
    /**
     * Receives landscapes opened or created by discoveryHelper and treats each one as a requested
     * author item.
     */
    private final Observer<LandscapeLoadedEvent> itemObserver = event -> {
        onItemRequested(event);
    };
    private final CreateLandscapeController discoveryHelper;
    private final LandscapeImportController importController;
    private final LandscapeMigrationController migrationController;
    private final ActionModeController actionModeController;
    /**
     * Dispatched by onMoreClick with the arguments for the full category screen.
     */
    public Signal<Bundle> openCategoryEvent = new Signal<>();
    public Signal visibilityEvent = new Signal<>();
    public Signal lifecycleEvent = new Signal<>();
    /**
     * The fields from here down are published through the getters below; writers use setValue on
     * the main thread and postValue from callbacks.
     */
    private MutableLiveData<ShowcaseState> showcaseState = new ResultLiveData<>();
    private MutableLiveData<Boolean> showcaseVisible = new ResultLiveData<>();
    public Signal<SelectionEvent> itemEvents = new Signal<>();
    private MutableLiveData<ItemUpdateEvent> itemChangedLive = new ResultLiveData<>();
    private MutableLiveData<ProgressState> progressState = new ResultLiveData<>();
    private MutableLiveData<LandscapeResult> resultLive = new ResultLiveData<>();
    private MutableLiveData<FabState> fabState = new ResultLiveData<>();
    private MutableLiveData<PermissionRequest> permissionRequestLive = new ResultLiveData<>();
    private MutableLiveData<ActivityRequest> actionLive = new ResultLiveData<>();
    private MutableLiveData<ChoiceState> landscapeDialogLive = new ResultLiveData<>();
    private MutableLiveData<PermissionStatus> permissionLive = new ResultLiveData<>();
    private MutableLiveData<DiscoveryState> discoveryLive = new ResultLiveData<>();
    private MutableLiveData<Boolean> restoringLive = new ResultLiveData<>();
    private MutableLiveData<Boolean> noticeLive = new ResultLiveData<>();
    private MutableLiveData<ScrollRequest> scrollRequestLive = new ResultLiveData<>();
    private MutableLiveData<Integer> scrollTargetLive = new ResultLiveData<>();
    private MutableLiveData<ErrorMessage> messageLive = new ResultLiveData<>();
    private MutableLiveData<ChoiceState> dialogLiveState = new ResultLiveData<>();
    private MutableLiveData<Boolean> disposeLive = new ResultLiveData<>();

    /**
     * Wiring order matters: the repository and controllers must exist before their LiveData is
     * observed, and the controllers are handed the shared LiveData they write into.
     */
    public LandscapeOrganizerViewModel(Application application) {
        super(application);
        new ResultLiveData<>();

        searchStore = new SearchStore();
        itemsRepository = new ViewItemRepository();
        itemsRepository.getCategoriesLiveData().observeForever(categoriesObserver);
        // Maps each showcase Resource to a ShowcaseState: loading, else error, else loaded.
        // onItemsLoaded repeats the same mapping with postValue.
        itemsRepository.getShowcaseRepository().getResults().observeForever(resource -> {
            ShowcaseState state;
            if (resource.isLoading()) {
                state = ShowcaseState.loading();
            } else if (resource.isError()) {
                state = ShowcaseState.error();
            } else {
                state = ShowcaseState.loaded();
            }
            showcaseState.setValue(state);
        });
        discoveryHelper = new CreateLandscapeController();
        discoveryHelper.openedLandscapeEvent.add(item -> {
            reloadAuthorItems();
        });
        discoveryHelper.uiCommandEvent.add(request -> {
            actionLive.setValue(request);
        });
        // The controllers write straight into this model's LiveData, so several sources share
        // actionLive, progressState and messageLive, and the last writer wins.
        discoveryHelper.setPermissionRequestLiveData(permissionRequestLive);
        discoveryHelper.setErrorLiveData(messageLive);
        discoveryHelper.getUiEvents().observeForever(itemObserver);
        discoveryHelper.storageGrantedEvent.add(loadingFinishedListener);

        importController = new LandscapeImportController();
        importController.setIntentRequest(actionLive);
        importController.setProgressState(progressState);
        importController.getResultUri().observeForever(uriObserver);
        importController.getReloadCategory().observeForever(categoryReloadObserver);
        importController.setMessageState(messageLive);

        migrationController = new LandscapeMigrationController();
        migrationController.setProgressState(progressState);
        // When migration finishes, the user's landscapes are reloaded just as if no migration had
        // been needed.
        migrationController.doneSignal.add(o -> onMigrationFinished());

        actionModeController = new ActionModeController();
        actionModeController.setUiCommandLiveData(actionLive);

        isPremium = Host.geti().getModel().getTrialStatus().isActive();
    }

    /**
     * The parameter actually carries a landscape id; updateLandscape passes request.landscapeId
     * and the previous landscape id. searchStore is updated before the lookup, so the stored
     * selection changes even when no matching item is found.
     */
    private void onItemSelectionChanged(String categoryId, boolean selected) {
        Log2.debug(TAG, "onItemSelectionChanged: %s selected %b", categoryId, selected);
        String id = categoryId;
        // Matches only an item whose isSelected differs from the target state, so a repeated call
        // for an item already in that state dispatches nothing.
        LandscapeItem item = itemsRepository.findById(categoryId, candidate -> candidate.id.equals(id) && candidate.isSelected == !selected);
        searchStore.setValue(!selected ? null : categoryId);
        if (item == null) return;
        CategoryViewItem category = itemsRepository.getCategory(item.categoryId);
        if (category == null) return;
        item.isSelected = selected;
        SelectionEvent event = new SelectionEvent();
        event.categoryId = item.categoryId;
        event.position = category.items.indexOf(item);
        event.updated = true;
        itemEvents.dispatch(event);
    }

    /**
     * Looks up the category index in the categories list, then the item index inside that
     * category. It posts an immediate request with verticalScroll off, unlike the one-time scroll
     * in scrollToItemIfNeeded.
     */
    private void scrollToLandscapeItem(final LandscapeItem landscapeItem) {
        List<CategoryViewItem> list = itemsRepository.getCategoriesLiveData().getValue();
        final int[] pos = new int[2];
        pos[0] = CollectionUtil.indexOf(list, new CollectionUtil.Condition<CategoryViewItem>() {
            @Override
            protected boolean condition() {
                return ((CategoryViewItem) item).id.equals(landscapeItem.categoryId);
            }
        });
        // A category missing from the list ends the method without posting any scroll request.
        if (pos[0] == -1) {
            Log2.info(TAG, "scrollToLandscapeItem: missing category %s", landscapeItem.categoryId);
            return;
        }
        pos[1] = CollectionUtil.indexOf(list.get(pos[0]).items, new CollectionUtil.Condition<LandscapeItem>() {
            @Override
            protected boolean condition() {
                return ((LandscapeItem) item).id.equals(landscapeItem.id);
            }
        });
        ScrollRequest request = new ScrollRequest(pos[0], pos[1]);
        request.verticalScroll = false;
        request.immediate = true;
        scrollRequestLive.setValue(request);
    }

    /**
     * Does nothing without a running timer. Listeners are removed before the reference is dropped,
     * so a stopped timer cannot still reach onDisposeTimeTick.
     */
    private void cancelDisposeTimer() {
        if (disposeTimer == null) return;
        Log2.log(TAG, "cancelDisposeTimer");
        disposeTimer.stop();
        disposeTimer.getOnTick().removeAll();
        disposeTimer = null;
    }

    /**
     * Acts only in discovery mode and only when no tip is visible yet; it publishes a fresh state
     * with the hint turned on.
     */
    private void showDiscoveryTip() {
        if (!discoveryHelper.isDiscoveryMode()) return;
        DiscoveryState state = discoveryLive.getValue();
        if (state != null && state.visible) return;
        state = new DiscoveryState();
        state.visible = true;
        state.showHint = true;
        discoveryLive.setValue(state);
    }

    /**
     * Builds a collapsed, visible state from the landscape's fab icon and text;
     * hasStoragePermission is false below API 19 without checking the permission.
     */
    private FabState createFabState() {
        FabState fs = new FabState();
        fs.visible = true;
        fs.expanded = false;
        fs.icon = landscape.fabIcon;
        fs.backgroundColor = ContextCompat.getColor(getApplication(), yo.app.R.color.fab_color);
        fs.text = landscape.fabText;
        fs.rippleColor = ContextCompat.getColor(getApplication(), yo.app.R.color.fab_color);
        // Below API 19 the && short-circuits, so PermissionUtil is not called.
        fs.hasStoragePermission = Build.VERSION.SDK_INT >= 19 && PermissionUtil.isGranted(getApplication(), StorageUtil.getStoragePermission());
        return fs;
    }

    /**
     * Only signals the UI; whoever observes disposeLive decides what to release.
     */
    private void onDisposeTimeTick() {
        Log2.log(TAG, "onDisposeTimeTick");
        disposeLive.setValue(true);
    }

    /**
     * Runs on every categories emission. It recomputes the selection, finds the scroll target,
     * fixes up category flags, and publishes progress and showcase state. It assumes a non-null
     * categories list and a "native" category in the template map.
     */
    private void onItemsLoaded() {
        long t = System.currentTimeMillis();
        List<CategoryViewItem> categories = itemsRepository.getCategoriesLiveData().getValue();
        Log2.info(TAG, "onItemsLoaded: categories count %d", categories.size());
        String searchText = searchStore.getValue();
        // Only when no specific landscape is searched, or its id is special, are wasShown flags
        // reset: false on the first emission (so markCategoriesShown later emits one update per
        // category), true afterwards.
        boolean widgetRequest = searchText == null || IdUtil.isSpecialId(searchText);
        if (widgetRequest) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryViewItem category = categories.get(i);
                if ("native".equals(category.id)) {
                    continue;
                }
                category.wasShown = categoriesLoaded;
            }
        }
        LandscapeItem selected = null;
        int categoryIndex = -1, itemIndex = -1;
        boolean found = false;
        // An item is selected when searchText is null and it isDefault, or when its id equals
        // searchText. Example: native=[a(default), b], author=[c], nothing requested: a is
        // selected, the target becomes (0,0), and both loops stop, so b and c keep their previous
        // isSelected values.
        for (int i = 0; i < categories.size(); i++) {
            CategoryViewItem category = categories.get(i);
            for (int j = 0; j < category.items.size(); j++) {
                LandscapeItem item = category.items.get(j);
                boolean current = (searchText == null && item.isDefault) || (searchText != null && searchText.equals(item.id));
                item.isSelected = current;
                if (current) {
                    selected = item;
                }
                String landscapeId = landscape.requestedLandscapeId;
                // && binds tighter than ||, so the selected item is the scroll target only when no
                // specific landscape id was requested; otherwise only the requested id matches.
                if ((landscapeId != null && landscapeId.equals(item.id)) || current && landscape.requestedLandscapeId == null) {
                    categoryIndex = i;
                    itemIndex = j;
                    found = true;
                }
                if (found) break;
            }
            if (found) break;
        }
        if (Debug.isDebug) {
            for (int i = 0; i < categories.size(); i++) {
                CategoryViewItem category = categories.get(i);
                Log2.debug(TAG, "onItemsLoaded: category=%s, loaded=%b, item count=%d", category.id, !category.isLoading, category.items.size());
            }
        }
        categoriesLoaded = true;

        Map<String, CategoryViewItem> templateCategories = itemsRepository.getCategories();
        actionModeController.setItemMap(templateCategories);
        boolean portrait = getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The native category's orientation flag is the inverse of portrait;
        // onConfigurationChanged later compares against it to decide whether to refresh.
        templateCategories.get("native").landscapeOrientation = !portrait;
        // A featured selection highlights its category in the template map unless the screen is in
        // simple mode.
        if (selected != null && selected.isFeatured && !landscape.simpleMode) {
            CategoryViewItem categoryTemplate = templateCategories.get(selected.categoryId);
            categoryTemplate.highlighted = true;
        }
        Log2.info(TAG, "onItemsLoaded: items loading finished in %d ms", System.currentTimeMillis() - t);
        showcaseVisible.setValue(true);
        // The spinner stays with a wait message while an import is running; otherwise it is
        // hidden.
        if (!LandscapeImportController.isImporting()) {
            progressState.postValue(ProgressState.HIDDEN);
        } else {
            progressState.postValue(new ProgressState(true, "Подождите ..."));
        }
        ShowcaseState sc = showcaseState.getValue();
        // Re-derives the showcase state from the repository's current resource, so the UI is in
        // sync even when the constructor observer has not fired; a null resource leaves the state
        // unchanged.
        Resource<List<CategoryViewItem>> resource = itemsRepository.getShowcaseRepository().getResults().getValue();
        if (resource != null) {
            ShowcaseState showcaseState;
            if (resource.isLoading()) {
                showcaseState = ShowcaseState.loading();
            } else if (resource.isError()) {
                showcaseState = ShowcaseState.error();
            } else {
                showcaseState = ShowcaseState.loaded();
            }
            this.showcaseState.postValue(showcaseState);
        }
        // The automatic scroll is skipped while user items are being restored, and after the first
        // successful request.
        if (!restoring && scrollPending) {
            scrollToItemIfNeeded(selected, categoryIndex, itemIndex);
        }
        Log2.info(TAG, "onItemsLoaded: finished in %d ms", System.currentTimeMillis() - t);
    }

    /**
     * Chooses the final scroll target and posts it once. With scrollToNear it targets the "near"
     * category and the last new item in it; example: near items [x(new), y, z(new)] give itemIndex
     * 2, and none new gives 0.
     */
    private void scrollToItemIfNeeded(LandscapeItem selected, int categoryIndex, int itemIndex) {
        // True whenever a specific landscape id was requested; it feeds verticalScroll below and
        // is not used on its own.
        boolean horizontalScroll = landscape.requestedLandscapeId != null;
        if (landscape.scrollToNear) {
            // get near items list
            List<CategoryViewItem> categories = itemsRepository.getCategoriesLiveData().getValue();
            categoryIndex = CollectionUtil.indexOf(categories, new CollectionUtil.Condition<CategoryViewItem>() {
                @Override
                protected boolean condition() {
                    return "near".equals(((CategoryViewItem) item).id);
                }
            });
            List<LandscapeItem> items = itemsRepository.getCategories().get("near").items;
            itemIndex = CollectionUtil.lastIndexOf(items, new CollectionUtil.Condition<LandscapeItem>() {
                @Override
                protected boolean condition() {
                    return ((LandscapeItem) item).isNew;
                }
            });
            if (itemIndex == -1) itemIndex = 0;
        }
        boolean shouldStopOnAuthor = selected != null && "author".equals(selected.categoryId);
        // Vertical scrolling is on for a near target, a requested id, a selected author item, or
        // the "#random" landscape.
        boolean verticalScroll = landscape.scrollToNear || horizontalScroll || shouldStopOnAuthor || "#random".equals(landscape.getLandscapeId());
        Log2.info(TAG, "onItemsLoaded: scroll to cat=%d, pos=%d, verticalScroll=%b", categoryIndex, itemIndex, verticalScroll);
        // If either index is -1 (for example the near category is absent from the list), nothing
        // is posted and scrollPending stays true for the next emission.
        if (categoryIndex > -1 && itemIndex > -1) {
            scrollPending = false;
            final ScrollRequest request = new ScrollRequest(categoryIndex, itemIndex);
            request.verticalScroll = verticalScroll;
            request.smoothScroll = landscape.smoothScroll;
            scrollRequestLive.postValue(request);
        }
    }

    /**
     * Handles the result of request 16 (the card editor opened by openCardEditor);
     * onActivityResult passes the result code into requestCode. A value of 0,
     * Activity.RESULT_CANCELED, is ignored; any other value needs non-null data.
     */
    private void onCategoryActivityResult(int requestCode, Intent data) {
        if (requestCode == 0) return;
        // The card screen can return a new choice index, which replaces the controller's current
        // choice before the code-specific handling below.
        if (data.hasExtra("bindingPropItem")) {
            int val = data.getIntExtra("bindingPropItem", getChoiceController().getChoice());
            getChoiceController().setSelectedIndex(val);
        }

        // Code 11 removes the returned item from its category, code 12 reloads author items; both
        // skip loading an item.
        if (requestCode == 11) {
            LandscapeItem landscapeItem = data.getParcelableExtra("item");
            removeItem(landscapeItem);
            return;
        } else if (requestCode == 12) {
            modified = true;
            reloadAuthorItems();
            return;
        }
        if (data.getData() == null) return;

        if (data.getBooleanExtra("edited", false)) {
            modified = true;
        }
        // Marks the choice as made so loadItem does not prompt again in menu mode.
        getChoiceController().itemChosen = true;

        LandscapeItem item = data.getParcelableExtra("item");
        LandscapeRequest request = LandscapeRequest.fromItem(item);
        loadItem(request, -1);
        scrollToLandscapeItem(item);
    }

    /**
     * The position is read before removal so the event carries the item's former index. If the
     * removed item was the current landscape, the category loses its highlight and gets a full
     * update.
     */
    private void removeItem(LandscapeItem landscapeItem) {
        CategoryViewItem category = itemsRepository.getCategory(landscapeItem.categoryId);
        SelectionEvent event = new SelectionEvent();
        event.categoryId = landscapeItem.categoryId;
        event.position = category.items.indexOf(landscapeItem);
        event.removed = true;
        category.items.remove(landscapeItem);

        itemEvents.dispatch(event);
        if (landscapeItem.id.equals(landscape.getLandscapeId())) {
            category.highlighted = false;
            ItemUpdateEvent updateEvent = new ItemUpdateEvent(category.id);
            updateEvent.fullUpdate = true;
            itemChangedLive.setValue(updateEvent);
        }
    }

    private void reloadAuthorItems() {
        itemsRepository.reloadCategoryItems("author");
    }

    public void onFragmentResumed() {
        actionModeController.refresh();
    }

    /**
     * Drops every lifecycle and visibility listener and stops a pending dispose, so nothing fires
     * for a destroyed view.
     */
    public void onDestroyFragment() {
        Log2.log(TAG, "onDestroyFragment");
        lifecycleEvent.removeAll();
        visibilityEvent.removeAll();

        ObjectUtil.assertMainThread();
        cancelDisposeTimer();
    }

    /**
     * Starting the timer while hidden lets the UI release the screen if it is not shown again
     * within DISPOSE_DELAY_MILLIS.
     */
    public void onHideFragment() {
        Log2.log(TAG, "onHideFragment");
        ObjectUtil.assertMainThread();
        startDisposeTimer();
        lifecycleEvent.dispatch();
    }

    /**
     * Resets the pending choice and stops the dispose timer. A "#random" landscape gets the random
     * category refreshed, then each native item is re-checked and one update event is dispatched
     * per changed position. The native category must exist.
     */
    public void onShowFragment() {
        Log2.log(TAG, "onShowFragment");
        ObjectUtil.assertMainThread();
        choiceController.reset();
        cancelDisposeTimer();
        if ("#random".equals(landscape.getLandscapeId())) {
            itemsRepository.reloadCategoryItems("random");
        }
        CategoryViewItem nativeCategory = itemsRepository.getCategory("native");
        for (int i = 0; i < nativeCategory.items.size(); i++) {
            LandscapeItem required = nativeCategory.items.get(i);
            boolean changed = NativeLandscapeRepository.updateItemState(required);
            if (changed) {
                SelectionEvent event = new SelectionEvent();
                event.categoryId = "native";
                event.updated = true;
                event.position = i;
                itemEvents.dispatch(event);
            }
        }
        visibilityEvent.dispatch();
    }

    /**
     * Same as createFabState except that the button is hidden in simple mode.
     */
    public void updateFab() {
        FabState fs = createFabState();
        fs.visible = !landscape.simpleMode;
        fabState.setValue(fs);
    }

    /**
     * The timer runs for DISPOSE_DELAY_MILLIS and its listener calls onDisposeTimeTick;
     * cancelDisposeTimer stops it and clears the reference.
     */
    private void startDisposeTimer() {
        Log2.log(TAG, "startDisposeTimer: ...");
        disposeTimer = new Timer(DISPOSE_DELAY_MILLIS, 1);
        DisposeTimerListener disposeTimerListener = new DisposeTimerListener();
        disposeTimer.getOnTick().add(disposeTimerListener);
        disposeTimer.start();
    }

    private void onMigrationFinished() {
        reloadUserItems();
    }

    public void onAuthorReload() {
        itemsRepository.reloadCategoryItems("author");
    }

    /**
     * Flips wasShown for each category not yet shown and emits one ItemUpdateEvent for it, so a
     * second call with nothing new emits nothing.
     */
    public void markCategoriesShown() {
        List<CategoryViewItem> categories = itemsRepository.getCategoriesLiveData().getValue();
        for (int i = 0; i < categories.size(); i++) {
            CategoryViewItem category = categories.get(i);
            if (category.wasShown) continue;
            category.wasShown = true;
            itemChangedLive.setValue(new ItemUpdateEvent(category.id));
        }
    }

    /**
     * When migration is needed, the migration controller runs first, and its done signal triggers
     * the reload through onMigrationFinished.
     */
    public void migrateOrReloadUserItems() {
        if (MigrationTask.isRequired(getApplication())) {
            migrationController.start();
            return;
        }
        reloadUserItems();
    }

    public void cancelChoice() {
        new ChoiceRequest();
        choiceController.cancel();
    }

    private void clearDiscoveryState() {
        discoveryLive.setValue(null);
    }

    public void onDiscoveryClosed() {
        discoveryHelper.dismissDiscovery();
    }

    /**
     * restoring is set before the reloads so the resulting item update triggers
     * onRestoringFinished and onItemsLoaded skips its auto-scroll meanwhile.
     */
    private void reloadUserItems() {
        restoring = true;
        itemsRepository.reloadCategoryItems("author");
        itemsRepository.reloadCategoryItems("recent");
    }

    /**
     * The manager must be pushed to the repository and controllers before searchStore is seeded
     * with its landscape id.
     */
    public void loadLandscape(Bundle categoryFragmentArgs) {
        landscape = LandscapeManager.fromBundle(categoryFragmentArgs);
        applyLandscape(landscape);
        storeSearch(landscape);
    }

    public void restoreLocationState(Bundle savedInstanceState) {
        discoveryHelper.saveState(savedInstanceState);
    }

    /**
     * Undoes UI layers one at a time: an expanded fab first (also hiding discovery), then a
     * visible discovery panel. Otherwise it delivers a result with no landscape and code 0. Every
     * branch returns true.
     */
    public boolean onBackPressed() {
        FabState requestState = fabState.getValue();
        if (requestState != null && requestState.expanded) {
            requestState.expanded = false;
            fabState.setValue(requestState);
            discoveryLive.setValue(new DiscoveryState(false));
            return true;
        }
        DiscoveryState discoveryState = discoveryLive.getValue();
        if (discoveryState != null && discoveryState.visible) {
            discoveryState.visible = false;
            discoveryLive.setValue(discoveryState);
            return true;
        }
        loadItem(null, 0);
        return true;
    }

    /**
     * Reports a change when nothing is loaded yet, the managers differ, the trial status differs
     * from the snapshot taken at construction, or the new manager requests a specific landscape.
     * Example: snapshot active, trial now expired, gives true.
     */
    public boolean isLandscapeChanged(LandscapeManager landscapeManager) {
        if (landscape == null) return true;
        TrialStatus trialStatus = Host.geti().getModel().getTrialStatus();
        return landscape.differsFrom(landscapeManager) || isPremiumUser() != trialStatus.isActive() || !TextUtils.isEmpty(landscapeManager.requestedLandscapeId);
    }

    public LiveData<ChoiceState> getLandscapeDialogLive() {
        return landscapeDialogLive;
    }

    /**
     * Returns true only when it starts action mode, which happens for a removable item while
     * action mode is inactive.
     */
    public boolean tryOpenItem(int position, LandscapeItem item) {
        ActionModeState state = getActionModeState().getValue();
        if (item.isRemovable && (state == null || !state.active)) {
            actionModeController.startActionMode(position, item);
            return true;
        }
        if (state != null && state.active) {
        }
        return false;
    }

    public void onItemSelected(LandscapeItem item) {
        scrollToLandscapeItem(item);
        // Native items do not count as a deliberate choice, so loadItem may still show the
        // menu-mode prompt for them.
        if (!"native".equals(item.categoryId)) {
            getChoiceController().itemChosen = true;
        }
        LandscapeRequest request = LandscapeRequest.fromItem(item);
        loadItem(request, -1);
    }

    /**
     * Routing order: an active action mode takes the click, a locked item without an active trial
     * opens the locked dialog, a category that opens cards goes to the card editor (not in the
     * mobile daylight build), and anything else is loaded directly.
     */
    public void onItemClick(final int position, final LandscapeItem item) {
        Log2.info(TAG, "onItemClick: %s", item);

        ActionModeState state = getActionModeState().getValue();
        if (state != null && state.active) {
            actionModeController.onItemClick(position, item);
            return;
        }

        TrialStatus trialStatus = Host.geti().getModel().getTrialStatus();
        if (item.isLocked && !trialStatus.isActive()) {
            landscapeDialogLive.setValue(new LockedChoiceState(true, item.id));
            return;
        }

        // The item's category must be in the repository; its opensCard flag decides between card
        // editor and direct load.
        CategoryViewItem category = itemsRepository.getCategory(item.categoryId);
        if (!AppBuildConfig.isMobileDaylight & category.opensCard) {
            openCardEditor(item);
        } else {
            loadItem(LandscapeRequest.fromItem(item), -1);
        }
    }

    /**
     * The discovery tip is cleared and the event logged only in discovery mode; the camera opens
     * either way.
     */
    public void onDiscoveryCameraClick() {
        if (discoveryHelper.isDiscoveryMode()) {
            clearDiscoveryState();
            Analytics.logEvent("lo_discovery_open_camera", (Map) null);
        }
        discoveryHelper.openCamera();
    }

    /**
     * Same pattern as the camera click, but for picking an existing photo.
     */
    public void onDiscoveryBrowseClick() {
        if (discoveryHelper.isDiscoveryMode()) {
            clearDiscoveryState();
            Analytics.logEvent("lo_discovery_browse_for_photo", (Map) null);
        }
        discoveryHelper.browseForPhoto();
    }

    public void onDiscoveryTipDismiss() {
        showDiscoveryTip();
    }

    public void onDiscoveryTipClick() {
        showDiscoveryTip();
    }

    public LiveData<ActivityRequest> getActionLive() {
        return actionLive;
    }

    public LiveData<Boolean> getShowcaseVisibleLive() {
        return showcaseVisible;
    }

    public LiveData<Integer> getScrollTargetLive() {
        return scrollTargetLive;
    }

    /**
     * Each call builds a new mediator merging three update sources. The restore check sits in the
     * repository source's callback, so onRestoringFinished runs only while an observer is attached
     * to a returned mediator.
     */
    public LiveData<ItemUpdateEvent> getItemChangedLive() {
        MediatorLiveData<ItemUpdateEvent> result = new MediatorLiveData<>();
        result.addSource(itemChangedLive, (Observer<ItemUpdateEvent>) event -> result.setValue(event));
        result.addSource(actionModeController.getItemUpdates(), (Observer<ItemUpdateEvent>) event -> result.setValue(event));
        result.addSource(itemsRepository.getItemUpdates(), (Observer<ItemUpdateEvent>) event -> {
            if (restoring) {
                onRestoringFinished(itemsRepository.getCategoriesLiveData().getValue());
            }
            result.setValue(event);
        });
        return result;
    }

    public LiveData<ChoiceState> getDialogLive() {
        return dialogLiveState;
    }

    public CreateLandscapeController getDiscoveryHelper() {
        return discoveryHelper;
    }

    public MutableLiveData<FabState> getFabState() {
        return fabState;
    }

    public LiveData<DiscoveryState> getDiscoveryLive() {
        return discoveryLive;
    }

    public LiveData<Boolean> getDisposeLive() {
        return disposeLive;
    }

    public MutableLiveData<PermissionStatus> getPermissionLive() {
        return permissionLive;
    }

    public LiveData<List<CategoryViewItem>> getCategoriesLive() {
        return itemsRepository.getCategoriesLiveData();
    }

    public LandscapeChoiceController getChoiceController() {
        return choiceController;
    }

    public LiveData<PermissionRequest> getPermissionRequestLive() {
        return permissionRequestLive;
    }

    public LiveData<ProgressState> getProgressLive() {
        return progressState;
    }

    public LiveData<Boolean> getRestoringLive() {
        return restoringLive;
    }

    public LiveData<LandscapeResult> getResultLive() {
        return resultLive;
    }

    public LiveData<ShowcaseState> getShowcaseStateLive() {
        return showcaseState;
    }

    public LiveData<Boolean> getNoticeLive() {
        return noticeLive;
    }

    public LiveData<ScrollRequest> getScrollRequestLive() {
        return scrollRequestLive;
    }

    public LiveData<ErrorMessage> getMessageLive() {
        return messageLive;
    }

    public void refreshItems() {
        itemsRepository.refresh();
    }

    private void storeSearch(LandscapeManager landscape) {
        searchStore.setValue(landscape.getLandscapeId());
    }

    /**
     * Removes the forever observers and listeners this class holds references to, disposes the
     * repository and controllers, and stops the dispose timer.
     */
    @Override
    protected void onCleared() {
        openCategoryEvent.removeAll();
        choiceController.dispose();
        discoveryHelper.getUiEvents().removeObserver(itemObserver);
        discoveryHelper.dispose();
        importController.getResultUri().removeObserver(uriObserver);
        importController.getReloadCategory().removeObserver(categoryReloadObserver);
        discoveryHelper.storageGrantedEvent.remove(loadingFinishedListener);
        actionModeController.dispose();
        itemsRepository.getCategoriesLiveData().removeObserver(categoriesObserver);
        itemsRepository.dispose();
        migrationController.dispose();
        cancelDisposeTimer();
    }

    /**
     * The card editor gets the location name, menu mode, item and current choice index; request
     * code 16 is both routed back through onActivityResult and turned into a transition by
     * getTransition.
     */
    private void openCardEditor(LandscapeItem item) {
        String token = landscape.location.getName();
        boolean underMenu = landscape.menuMode;
        Bundle args = CardEditorFactory.Companion.createArgs(token, underMenu, item, choiceController.getChoice());
        ActivityRequest request = new ActivityRequest();
        request.requestCode = 16;
        request.args = args;
        actionLive.setValue(request);
    }

    /**
     * The repository and both controllers must share the same LandscapeManager instance, so all
     * three are updated together.
     */
    private void applyLandscape(LandscapeManager landscape) {
        itemsRepository.setLandscape(landscape);
        discoveryHelper.setLandscape(landscape);
        actionModeController.setLandscape(landscape);
    }

    /**
     * A category with more than 500 items is passed as an empty shell with only id and title;
     * example: 501 items gives an empty category, 500 gives a full copy.
     */
    public void onMoreClick(CategoryViewItem category) {
        Log2.info(TAG, "onMoreClick: %s", category);

        CategoryViewItem categoryItems;
        if (category.items.size() > 500) {
            categoryItems = new CategoryViewItem(category.id, category.title);
        } else {
            categoryItems = category.copy();
        }
        Bundle args = CategoryFactory.Companion.createArgs(landscape.location.getName(), landscape.menuMode, categoryItems);

        // In debug builds the category is parceled only to log its byte size; the parcel is
        // recycled right after marshalling.
        if (Debug.isDebug) {
            // Log how large the current category is
            Parcel parcel = Parcel.obtain();
            parcel.writeParcelable(category, 0);
            byte[] bytes = parcel.marshall();
            parcel.recycle();
            Log2.info(TAG, "onMoreClick: parcel size=%d", bytes.length);
        }
        openCategoryEvent.dispatch(args);
    }

    public void postAction(ActivityRequest commandForLink) {
        actionModeController.postRequest(commandForLink);
    }

    /**
     * Request code 123. The callback reloads user items only when the first result is
     * PERMISSION_GRANTED; an empty results array, such as a cancelled request, is ignored.
     */
    public PermissionRequest createStoragePermissionRequest() {
        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.requestCode = 123;
        permissionRequest.permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        permissionRequest.message = LocaleManager.translate("A permission required to open files");
        permissionRequest.callback = new ResultListener() {
            @Override
            public void onResult(int[] results) {
                if (results.length == 0) return;
                if (results[0] != PackageManager.PERMISSION_GRANTED) return;
                reloadUserItems();
            }
        };
        return permissionRequest;
    }

    public ActionModeController getActionModeController() {
        return actionModeController;
    }

    public ObservableValue<ActionModeState> getActionModeState() {
        return actionModeController.getActionModeState();
    }

    /**
     * Discovery state is restored before loadLandscape. A location with no landscape id or
     * "#global" starts with choice index 1, others with 0. The action-mode controller receives the
     * shared dialog and progress LiveData, and the selection forwarder is added once.
     */
    public void onViewCreated(Bundle args, Bundle savedState) {
        LandscapeManager landscape = LandscapeManager.fromBundle(args);
        if (savedState != null) discoveryHelper.restoreState(savedState);
        // Reads from a separate manager built from the same args, independent of the one
        // loadLandscape stores.
        String landscapeItemLandscapeId = landscape.location.findLandscapeId();
        boolean widgetRequest = landscapeItemLandscapeId == null || "#global".equals(landscapeItemLandscapeId);
        loadLandscape(args);
        choiceController.title = landscape.location.getName();
        choiceController.menuMode = landscape.menuMode;
        choiceController.setSelectedIndex(widgetRequest ? 1 : 0);
        actionModeController.setChoiceLiveData(dialogLiveState);
        actionModeController.setProgressLiveData(progressState);
        actionModeController.setCreateController(discoveryHelper);
        if (!selectionListenerAdded) {
            selectionListenerAdded = true;
            actionModeController.selectionEvents.add(event -> {
                itemEvents.dispatch(event);
            });
        }
    }

    /**
     * Request code 10 with a tutorial URI ending in the current language code.
     */
    public void onPhotoTutorialOpen(CategoryViewItem item) {
        ActivityRequest request = new ActivityRequest();
        request.uri = Uri.parse("http://vendor.example/tutorial/create_photo_landscape/" + LocaleManager.getLanguage(LocaleManager.getLocale()));
        request.requestCode = 10;
        actionLive.setValue(request);
    }

    /**
     * Central load path. In menu mode, before any explicit choice or modification, it can defer
     * the load behind a prompt. Otherwise it updates the selection, clears new-item markers and
     * delivers the result. A null request only delivers the result.
     */
    private void loadItem(final LandscapeRequest request, int resultCode) {
        String currentId = landscape.getLandscapeId();
        if (request != null) {
            if (landscape.menuMode && !choiceController.itemChosen && !modified) {
                // Ask user how to handle loading landscape if this view opened in the preferences
                String categoryId = request.categoryId;
                LandscapeItem selectedItem = itemsRepository.findItem(categoryId, request.landscapeId);
                LandscapeItem currentItem = itemsRepository.findById(currentId, (ItemCondition<LandscapeItem>) null);
                boolean selectedNear = selectedItem != null && "near".equals(selectedItem.categoryId);
                // A prompt is needed when exactly one of the selected and current items is in
                // "near". Example: current in near, selected in author gives false != true, so the
                // prompt shows with selectedNear false.
                boolean postScrollPrompt = selectedNear != (currentItem != null && "near".equals(currentItem.categoryId));
                if (postScrollPrompt || landscape.alwaysAsk) {
                    // The deferred action updates and delivers but does not call selectItem, so
                    // the new-item markers stay until a later load.
                    choiceController.setPendingAction(() -> {
                        updateLandscape(request);
                        deliverResult(request, resultCode);
                        return null;
                    });
                    choiceController.showPrompt(selectedNear);
                    return;
                }
            }
            updateLandscape(request);
            selectItem(request);
        }
        deliverResult(request, resultCode);
    }

    /**
     * In menu mode it first stores the city resolved from the geo location. returnToMenu is set
     * only in full menu mode when choice index 1 is active. Callers pass -1, the value of
     * Activity.RESULT_OK, for ordinary loads.
     */
    private void deliverResult(LandscapeRequest request, int resultCode) {
        LandscapeResult result = new LandscapeResult();
        if (landscape.menuMode) {
            LocationManager locationManager = Host.geti().getModel().getLocationManager();
            String locationId = locationManager.getGeoLocationInfo().getLocationId();
            if (locationId != null) {
                LocationOptions.setSelectedCityId(locationManager.resolveCityId(locationId));
            }
        }
        if (landscape.menuMode && !landscape.simpleMode) {
            result.returnToMenu = choiceController.getChoice() == 1;
        }
        String landscapeId = request == null ? null : request.landscapeId;
        String categoryId = request == null ? null : request.categoryId;
        result.landscapeId = landscapeId;
        result.categoryId = categoryId;
        result.modified = modified;
        result.unlocked = unlocked;
        result.discovery = discoveryHelper.isDiscoveryMode();
        // A reload is requested for the "#random" landscape or when isAuthorSearchMatch reports a
        // change in author membership.
        if ("#random".equals(landscape.requestedLandscapeId)) {
            result.reload = true;
        }
        if (landscapeId != null && isAuthorSearchMatch(landscapeId)) {
            result.reload = true;
        }
        Log2.info(TAG, "setResult: %s, modified=%b, unlocked=%b", landscapeId, modified, unlocked);
        result.resultCode = resultCode;
        resultLive.setValue(result);
    }

    /**
     * Routes each result by request code: codes 2, 3, 5, 7, 8 and 9 go to discoveryHelper, 4 is a
     * picked file, 6 goes to action mode, 11 to 13 concern the landscape folder and import, and 16
     * is the card editor. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                discoveryHelper.onActivityResult(requestCode, resultCode, data);
                break;
            case 4:
                onFileResult(resultCode, data);
                break;
            case 6:
                actionModeController.onActivityResult(resultCode, data);
                break;
            case 11:
                onFolderPicked(resultCode, data);
                break;
            case 12:
                onFolderPicked(resultCode, data);
                // Code 12 stores the picked folder and then lets the import controller act on the
                // same result.
                importController.onActivityResult(requestCode, resultCode, data);
                break;
            case 13:
                // The import for code 13 expects the folder URI option to be set already.
                ObjectUtil.assertNotNull(LandscapeOptions.getUri("storageYoWindowFolder"), "Ouch....");
                importController.onActivityResult(requestCode, resultCode, data);
                break;
            case 16:
                onCategoryActivityResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * A request whose item is new dispatches an update for that item's position (-1 if absent) and
     * clears isNew. Otherwise, if the category still shows new items, the flag is cleared once,
     * the whole category refreshes and the showcase is notified.
     */
    private void selectItem(LandscapeRequest request) {
        ObjectUtil.assertNotNull(request, "Landscape item null");
        if (request == null) return;
        boolean catchNewItem = false;
        if (request.isNew) {
            request.isNew = false;
            catchNewItem = true;
        }
        CategoryViewItem category = itemsRepository.getCategories().get(request.categoryId);
        if (category == null) return;
        if (!catchNewItem) {
            if (!category.hasNewItems) return;
            category.hasNewItems = false;
            ItemUpdateEvent updateEvent = new ItemUpdateEvent(category.id);
            updateEvent.fullUpdate = true;
            itemChangedLive.setValue(updateEvent);
            itemsRepository.getShowcaseRepository().onCategoryOpened(category);
            return;
        }
        SelectionEvent itemInfoEvent = new SelectionEvent();
        itemInfoEvent.categoryId = request.categoryId;
        itemInfoEvent.position = CollectionUtil.indexOf(category.items, new CollectionUtil.Condition<LandscapeItem>() {
            @Override
            protected boolean condition() {
                return ((LandscapeItem) item).id.equals(request.landscapeId);
            }
        });
        itemInfoEvent.updated = true;
        itemEvents.dispatch(itemInfoEvent);
    }

    /**
     * The previous landscape is deselected before the new one is selected, which leaves
     * searchStore holding the new id. Selection changes happen even when no LandscapeInfo exists;
     * only the revalidation is skipped then.
     */
    private void updateLandscape(LandscapeRequest request) {
        ObjectUtil.assertNotNull(request, "Landscape item null");
        if (request == null) return;
        LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(request.landscapeId);
        if (landscape.getLandscapeId() != null && !request.landscapeId.equals(landscape.getLandscapeId())) {
            onItemSelectionChanged(landscape.getLandscapeId(), false);
        }
        onItemSelectionChanged(request.landscapeId, true);
        if (info == null) {
            Log2.error("landscapeInfo is null");
            return;
        }
        info.notifyChanged();
        info.validate();
        LandscapeInfoCollection.getInstance().validate();
    }

    /**
     * With no stored selection, returns true when landscapeId is in "author". With one, returns
     * true when exactly one of the stored id and landscapeId is in "author". Example: stored "x"
     * in author and "y" not, gives true.
     */
    private boolean isAuthorSearchMatch(String landscapeId) {
        LandscapeItem byId = itemsRepository.findItem("author", landscapeId);
        if (byId != null && searchStore.getValue() == null) {
            return true;
        }
        if (searchStore.getValue() != null) {
            LandscapeItem byId2 = itemsRepository.findItem("author", searchStore.getValue());
            // && binds tighter than ||, so this reads as (byId2 && !byId) or (!byId2 && byId).
            return byId2 != null && byId == null || byId2 == null && byId != null;
        }
        return false;
    }

    /**
     * Only an OK result with a URI stores the folder and reloads user items; anything else is
     * ignored.
     */
    private void onFolderPicked(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data.getData() != null) {
            Uri folderUri = data.getData();
            Host.geti().getModel().getLandscapeFolder().setFolderUri(folderUri);
            reloadUserItems();
        }
    }

    /**
     * Chooses between the restored and not-found messages by whether the author category has
     * items, then asks the UI to scroll to it if so. restoring is cleared last, so later item
     * updates do not repeat this.
     */
    private void onRestoringFinished(List<CategoryViewItem> categories) {
        Log2.log(TAG, "onRestoringFinished:");
        CategoryViewItem authorCategory = CollectionUtil.find(categories, new CollectionUtil.Condition<CategoryViewItem>() {
            @Override
            protected boolean condition() {
                return "author".equals(((CategoryViewItem) getItem()).id);
            }
        });
        String message = LocaleManager.translate("Your landscapes restored");
        boolean foundLandscapes = authorCategory != null && !authorCategory.items.isEmpty();
        if (!foundLandscapes) {
            message = LocaleManager.translate("No landscapes found");
        }
        messageLive.postValue(new ErrorMessage(message, 1));
        restoringLive.postValue(false);
        if (foundLandscapes) {
            Integer pos = categories.indexOf(authorCategory);
            scrollTargetLive.postValue(pos);
        }
        restoring = false;
    }

    /**
     * Hiding clears the fab state to null and hides any visible discovery panel; a visible value
     * of true changes nothing.
     */
    public void setFabVisible(boolean visible) {
        if (!visible) {
            fabState.setValue(null);
            DiscoveryState state = discoveryLive.getValue();
            if (state != null && state.visible) {
                state.visible = false;
                discoveryLive.setValue(state);
            }
        }
    }

    /**
     * Marking modified first makes loadItem skip the menu-mode prompt for items created or opened
     * through discovery.
     */
    private void onItemRequested(LandscapeLoadedEvent event) {
        modified = true;
        loadItem(new LandscapeRequest(event.landscapeId, "author", event.title), -1);
    }

    /**
     * With folder access enabled, the stored tree URI is decoded and rewritten to root form. If it
     * equals the default folder, the import starts directly; otherwise request 13 asks for a
     * folder. Without folder access, a storage restriction shows a notice, a granted permission
     * scrolls to the author category or reports none, and otherwise storage permission is
     * requested.
     */
    public void onRestoreUserItemsClick() {
        Log2.log(TAG, "onRestoreUserItemsClick");
        if (Host.geti().getModel().getLandscapeFolder().isFolderAccessEnabled()) {
            Uri folderUri = LandscapeOptions.getUri("storageYoWindowFolder");
            Uri canonicalUri = Uri.parse(UrlUtil.Companion.decode(folderUri.toString())
                    .replace("tree/primary:/document/primary:", "root/primary"));
            if (StorageUtil.getDefaultFolderUri(getApplication()).equals(canonicalUri)) {
                importController.importFromUri(folderUri);
            } else {
                ActivityRequest request = new ActivityRequest();
                request.requestCode = 13;
                actionLive.setValue(request);
            }
            return;
        }
        if (Config.storageRestricted) {
            noticeLive.setValue(Boolean.TRUE);
            return;
        }
        if (PermissionUtil.isGranted(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            List<CategoryViewItem> categories = itemsRepository.getCategoriesLiveData().getValue();
            CategoryViewItem category = CollectionUtil.find(categories, new CollectionUtil.Condition<CategoryViewItem>() {
                @Override
                protected boolean condition() {
                    return "author".equals(((CategoryViewItem) getItem()).id);
                }
            });
            // The author category is expected to be in the categories list here.
            if (category.items.isEmpty()) {
                messageLive.setValue(new ErrorMessage(LocaleManager.translate("No landscapes found"), 1));
                return;
            }
            Integer pos = categories.indexOf(category);
            scrollTargetLive.setValue(pos);
        } else {
            PermissionRequest permissionRequest = createStoragePermissionRequest();
            permissionRequestLive.setValue(permissionRequest);
        }
    }

    /**
     * Non-OK results are ignored. An unreadable file produces an error message, a landscape file
     * is imported, and any other readable file goes to discoveryHelper.openInValdeRo.
     */
    private void onFileResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            ContentInfoReader.FileInfo info = ContentInfoReader.readInfoSafe(getApplication(), uri);
            if (info == null) {
                messageLive.setValue(new ErrorMessage(LocaleManager.translate("Landscape file must have an .yla or image extension?"), 0));
                return;
            }
            if (info.isLandscape) {
                importController.importLandscapeFile(uri);
                return;
            }
            discoveryHelper.openInValdeRo(uri, false, false);
        }
    }

    /**
     * Throws when the repository has no more pages. It requests two more only when no load is
     * running, and expects a non-null current resource.
     */
    public void onRetryShowcaseLoad() {
        Log2.log(TAG, "onRetryShowcaseLoad");
        ShowcaseRepository repository = itemsRepository.getShowcaseRepository();
        if (!repository.hasMore()) {
            throw new IllegalStateException("No more items");
        }
        Resource<List<CategoryViewItem>> value = repository.getResults().getValue();
        if (!value.isLoading()) {
            repository.loadMore(2);
        }
        showcaseState.setValue(ShowcaseState.loading());
        showcaseVisible.postValue(true);
    }

    /**
     * Delivers a result with code 11 and no landscape, then closes the locked dialog.
     */
    public void onUnlockClick() {
        loadItem(null, 11);
        landscapeDialogLive.setValue(new ChoiceState(false));
    }

    public void stopShowcase() {
        importController.cancelImport();
    }

    /**
     * Returns early when the showcase is disabled, already loading, finished, or out of pages;
     * otherwise loads two more unless a load is running, then shows the loading state.
     */
    public void onShowcaseRequested() {
        if (!LandscapeShowcaseRepository.sIsEnabled) {
            return;
        }
        ShowcaseState state = showcaseState.getValue();
        // if request is pending, skip click
        if (state != null && state.isLoading()) {
            return;
        }
        if (state != null && state.isFinished()) {
            return;
        }
        ShowcaseRepository repository = itemsRepository.getShowcaseRepository();
        if (!repository.hasMore()) {
            return;
        }
        Resource<List<CategoryViewItem>> value = repository.getResults().getValue();
        if (value == null || !value.isLoading()) {
            repository.loadMore(2);
        }
        showcaseState.setValue(ShowcaseState.loading());
        showcaseVisible.postValue(true);
    }

    /**
     * Request code 4 is the one onActivityResult routes to onFileResult.
     */
    public void onHelpClick() {
        ActivityRequest request = new ActivityRequest();
        request.requestCode = 4;
        actionLive.setValue(request);
    }

    /**
     * The author category gets a full refresh when non-empty. The native category is refreshed
     * only when its orientation flag actually flips; example: flag false while portrait, rotating
     * to landscape makes it true and triggers one update.
     */
    public void onConfigurationChanged() {
        Log2.log(TAG, "onConfigurationChanged");
        Map<String, CategoryViewItem> categoriesMap = itemsRepository.getCategories();
        CategoryViewItem author = categoriesMap.get("author");
        if (!author.items.isEmpty()) {
            ItemUpdateEvent event = new ItemUpdateEvent("author");
            event.fullUpdate = true;
            itemChangedLive.setValue(event);
        }
        CategoryViewItem category = categoriesMap.get("native");
        boolean currentValue = getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean available = !currentValue;
        boolean orientationChanged = category.landscapeOrientation != available;
        if (!orientationChanged) return;
        category.landscapeOrientation = available;
        ItemUpdateEvent event = new ItemUpdateEvent(category.id);
        event.fullUpdate = true;
        itemChangedLive.setValue(event);
    }

    public void onFabClick() {
        toggleFab();
    }

    /**
     * An expanded fab collapses; otherwise a fresh expanded state is built. While discovery is
     * visible it uses a fixed color, and a pending hint is turned into hintShown once.
     */
    public void toggleFab() {
        FabState requestState = getFabState().getValue();
        if (requestState != null && requestState.expanded) {
            requestState.expanded = false;
            fabState.setValue(requestState);
            return;
        }
        FabState fs = createFabState();
        DiscoveryState discoveryState = getDiscoveryLive().getValue();
        if (discoveryState != null && discoveryState.visible) {
            fs.rippleColor = -16667815;
            fs.backgroundColor = fs.rippleColor;
            if (discoveryState.showHint) {
                discoveryState.showHint = false;
                discoveryState.hintShown = true;
                discoveryLive.setValue(discoveryState);
            }
        }
        fs.expanded = true;
        fabState.setValue(fs);
    }

    public void onStartFragment() {
    }

    public void onStopFragment() {
    }

    /**
     * Carries what loadItem needs about one landscape. selectItem clears isNew after the first
     * handling, so a reused request is treated as not new.
     */
    private static class LandscapeRequest {
        public boolean isNew;
        public String landscapeId;
        public String categoryId;
        public String title;

        public LandscapeRequest(String landscapeId, String categoryId, String landscapeTitle) {
            this.landscapeId = landscapeId;
            this.categoryId = categoryId;
            title = landscapeTitle;
        }

        public static LandscapeRequest fromItem(LandscapeItem item) {
            LandscapeRequest landscapeRequest = new LandscapeRequest(
                    item.id,
                    item.categoryId,
                    item.title);
            landscapeRequest.isNew = item.isNew;
            return landscapeRequest;
        }
    }

    /**
     * Returns the snapshot taken in the constructor, not the live trial status.
     */
    public boolean isPremiumUser() {
        return isPremium;
    }

    /**
     * Bridges the timer's tick event to onDisposeTimeTick.
     */
    protected class DisposeTimerListener implements EventListener<Event> {
        @Override
        public void onEvent(Event e) {
            onDisposeTimeTick();
        }
    }

    /**
     * Created lazily by getTransition and kept for later calls.
     */
    private MediatorLiveData<yo.host.ui.landscape.organizer.transition.LandscapeTransition> transition;

    /**
     * The card to open: each request for a landscape's card (16) as a transition.
     */
    public LiveData<yo.host.ui.landscape.organizer.transition.LandscapeTransition> getTransition() {
        if (transition == null) {
            transition = new MediatorLiveData<>();
            // Only requests with code 16 produce a transition; other requests posted to actionLive
            // are ignored here.
            transition.addSource(actionLive, request -> {
                if (request != null && request.requestCode == 16) {
                    transition.setValue(new yo.host.ui.landscape.organizer.transition.LandscapeTransition(request.args));
                }
            });
        }
        return transition;
    }
}
