/*
 * Keeps a cache of category view items keyed by id and publishes two streams: the ordered category
 * list and per-category update events. refresh() passes a list through each filter-enabled
 * provider in registration order, caches the result and starts reloads for categories that need
 * them. A reload fetches landscapes inside a RunnableTask, then in doFinish updates the cached
 * category and emits an ItemUpdateEvent, dropping categories that came back empty, except author.
 * Showcase results arrive separately through a forever-observer that appends new categories once a
 * list exists, and dispose() detaches it.
 */
package yo.host.ui.landscape.source;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import core.app.util.ItemCondition;
import core.app.util.ListUtils;

import rs.lib.mp.Debug;
import rs.lib.mp.loader.RunnableTask;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.host.ui.landscape.LandscapeManager;
import yo.host.ui.landscape.organizer2.ResultLiveData;
import yo.host.ui.landscape.organizer2.model.ui.ItemUpdateEvent;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.model.landscape.LandscapeShowcaseRepository;

/**
 * Responsible for loading categories from different view item providers.
 * Holds state for the different categories.
 */
public class ViewItemRepository {

    /**
     * Assigned only by setLandscape. The recent-category update reads its selected landscape id to
     * mark the matching item as selected.
     */
    private LandscapeManager landscape;

    private Context context = App.getInstance().getContext();
    /**
     * Cache of categories by id. The "banner" placeholder is never stored here, and loadCategory
     * removes entries whose reload came back empty.
     */
    private Map<String, CategoryViewItem> categories = new HashMap<>();
    /**
     * Holds null until the first refresh(). showcaseObserver, addRecentCategory and findById all
     * read this value.
     */
    private MutableLiveData<List<CategoryViewItem>> categoriesLiveData = new ResultLiveData<>();
    /**
     * Carries single-category changes, so observers can update one row instead of the whole list.
     */
    private MutableLiveData<ItemUpdateEvent> itemLiveData = new ResultLiveData<>();

    /**
     * Holds every registered provider, including those not used as filters, for lookup by
     * getProvider.
     */
    private final Map<String, Object> providersByName = new HashMap<>();

    /**
     * Contains only providers registered with filter=true, in registration order. The order
     * matters because each filter receives the previous filter's output.
     */
    private final List<ViewItemFilter> providers = new ArrayList<>();

    /**
     * Merges finished showcase results into the currently published category list.
     */
    private final Observer<Resource<List<CategoryViewItem>>> showcaseObserver = new Observer<Resource<List<CategoryViewItem>>>() {
        @Override
        public void onChanged(Resource<List<CategoryViewItem>> result) {
            // Intermediate loading states are ignored; only a success or an error result is
            // merged.
            if (result.isLoading()) {
                return;
            }

            List<CategoryViewItem> items = result.getValue();
            // On an error nothing is appended, but the current list is still republished.
            if (result.isError()) {
                // In case of error, add no items.
                items = Collections.emptyList();
            }

            // Results that arrive before the first refresh() are dropped, because there is no list
            // to extend yet.
            if (categoriesLiveData.getValue() == null) {
                return;
            }

            // filter out items without category or already added
            List<CategoryViewItem> list = new ArrayList<>(categoriesLiveData.getValue());
            for (int j = 0; j < items.size(); j++) {
                CategoryViewItem item = items.get(j);
                // Skipping ids that are already cached keeps a repeated emission from adding the
                // same category twice.
                if (categories.containsKey(item.id)) {
                    continue;
                }
                // We need temporary category placeholder to make progress icon, but we do not want to put category item in the list.
                // This is a hack.
                boolean isTemporary = "banner".equals(item.id);
                // A category with zero items is skipped, unless it is the banner placeholder. The
                // banner is appended for its progress icon but is not cached.
                if (!item.items.isEmpty() || isTemporary) {
                    if (!isTemporary) {
                        categories.put(item.id, item);
                    }
                    list.add(item);
                }
            }

            // update data
            categoriesLiveData.setValue(list);
        }
    };

    /**
     * Registers six providers. When Config.isLimited is set, the random, author and imported
     * providers stay reachable by name but do not take part in filtering. The showcase observer is
     * attached forever, so dispose() must be called to detach it.
     */
    public ViewItemRepository() {
        ObjectUtil.checkThread();

        registerProvider("NativeLandscapeRepository", new NativeLandscapeRepository(context), true);
        registerProvider("RandomLandscapeViewItemProvider", new RandomLandscapeRepository(), !Config.isLimited);
        registerProvider("LocationLandscapeRepository", new LocationLandscapeRepository(), true);
        registerProvider("AuthorLandscapeRepository", new AuthorLandscapeRepository(context), !Config.isLimited);
        registerProvider("ImportedLandscapeRepository", new RecentLandscapeRepository(context), !Config.isLimited);

        // Registered last, so the showcase filter sees the output of every earlier filter.
        registerProvider("showcaseRepo", new ShowcaseRepository(), true);

        ((ShowcaseRepository)getProvider("showcaseRepo")).getResults().observeForever(showcaseObserver);
    }

    public boolean isShowcaseLoading() {
        Resource<List<CategoryViewItem>> results = ((ShowcaseRepository)getProvider("showcaseRepo")).getResults().getValue();
        // Returns false while the showcase has not produced any result yet.
        return results != null && results.isLoading();
    }

    /**
     * Rebuilds category items from all providers
     */
    public void refresh() {
        ObjectUtil.checkThread();

        Log2.debug("ViewItemRepository", "loadItems: showcaseEnabled=%b", LandscapeShowcaseRepository.sIsEnabled);

        long t = System.currentTimeMillis();
        // each provider receives the list built by the previous ones
        List<CategoryViewItem> list = new ArrayList<>();
        // Example: Native gets an empty list and returns its categories, then Random receives that
        // list and returns it with its own additions, and so on. The final value is the last
        // filter's output.
        for (int i = 0; i <providers.size(); i++) {
            list = providers.get(i).filterItems(list);
        }

        // Each resulting category is cached and then checked for whether its items must be loaded.
        for (int i = 0; i < list.size(); i++) {
            CategoryViewItem item = list.get(i);
            if (!"banner".equals(item.id)) {
                // we used this id for temporary banner item
                categories.put(item.id, item);
            }

            // A reload is needed when the category is flagged as loading, or when it is the author
            // category and the filter finds a current item among its items.
            boolean needLoad = item.isLoading || ("author".equals(item.id) && ListUtils.find(item.items, new ListUtils.ListFilter<LandscapeItem>() {
                @Override
                protected boolean condition() {
                    return item.isCurrent;
                }
            }) != null);
            if (needLoad) {
                reloadCategoryItems(item.id);
            }
        }
        Log2.debug("ViewItemRepository", "loadItems: finished in %d ms", System.currentTimeMillis() - t);
        // The list is published only after the cache is filled and the reloads are started, so
        // observers see the categories already in the map.
        categoriesLiveData.setValue(list);
    }

    /**
     * Returns actual list of landscapes from the category source.
     */
    private List<LandscapeItem> loadCategoryItems(final String categoryId) {
        // Only author and recent are supported here. Any other id fails the check and returns
        // null, which loadCategory treats as having nothing to report.
        Log2.debug("ViewItemRepository", "loadCategoryItems: %s", categoryId);
        List<LandscapeItem> list;
        switch (categoryId) {
            case "author":
                list = ((AuthorLandscapeRepository)getProvider("AuthorLandscapeRepository")).loadLandscapes();
                break;
            case "recent":
                list = ((RecentLandscapeRepository)getProvider("ImportedLandscapeRepository")).loadLandscapes();
                break;
            default:
                String message = "loadCategoryItems NOT implemented for " + categoryId;
                Log2.warning(message);
                ObjectUtil.check(false, message);
                return null;
        }
        return list;
    }

    public void reloadCategoryItems(String categoryId) {
        Log2.debug("ViewItemRepository", "reloadCategoryItems: %s", categoryId);
        ObjectUtil.checkThread();

        // The random category is refreshed synchronously and never goes through loadCategory.
        if ("random".equals(categoryId)) {
            refreshRandomCategory();
            return;
        }

        CategoryViewItem category = getCategory(categoryId);

        // A missing recent category is created first, so that loadCategory can find it. The local
        // variable stays null, so the progress step below is skipped; addRecentCategory has
        // already set isLoading.
        if (category == null && "recent".equals(categoryId)) {
            addRecentCategory();
        }

        if (category != null && category.items.isEmpty()) {
            // Republishing the same list instance makes observers redraw the category with its
            // progress indicator.
            if (categoriesLiveData.getValue() != null) {
                // show progress
                category.isLoading = true;
                List<CategoryViewItem> list = categoriesLiveData.getValue();
                categoriesLiveData.setValue(list);
            }
        }

        loadCategory(categoryId);
    }

    private void addRecentCategory() {
        // Creating the category twice would add a duplicate entry to the published list.
        ObjectUtil.check(getCategory("recent") == null, String.format("%s category already shown ", "recent"));
        CategoryViewItem category = getCategory("recent");
        if (category != null) {
            return;
        }
        category = new CategoryViewItem("recent", LocaleManager.translate("Recent"));
        // Items stay empty until the asynchronous load finishes and updateCategoryViewItem fills
        // them in.
        category.items = Collections.emptyList();
        //hack
        if (!Config.isLimited) {
            category.isLoading = true;
        }
        // In the limited configuration the category is built but never cached or published, so the
        // following loadCategory finds no category and logs an error.
        if (!Config.isLimited) {
            categories.put(category.id, category);
            List<CategoryViewItem> list = categoriesLiveData.getValue();
            // The published list is copied before adding, so the list instance observers already
            // hold is not changed.
            list = new ArrayList<CategoryViewItem>(list);
            list.add(category);
            // Sorts ascending by getOrder. Example: orders 3 and 1 give 3 - 1 = 2, which is
            // positive, so the order-1 category comes first.
            Collections.sort(list, (o1, o2) -> (o1.getOrder() - o2.getOrder()));
            categoriesLiveData.setValue(list);
        }
    }

    private void loadCategory(String categoryId) {
        // The category must already be cached; reloadCategoryItems ensures this for recent.
        CategoryViewItem category = getCategory(categoryId);
        ObjectUtil.checkNotNull(category, "Category item missing");
        if (category == null) {
            Log2.error(new IllegalStateException("Category item missing"));
            return;
        }
        new RunnableTask<ItemUpdateEvent>() {
            @Override
            protected void doRun() {
                boolean isMainThread = Looper.getMainLooper().isCurrentThread();

                List<LandscapeItem> list = loadCategoryItems(categoryId);

                // A null list means the category is unsupported. No result is set, so doFinish
                // returns early.
                if (list == null) return;

                ItemUpdateEvent event = new ItemUpdateEvent(categoryId);
                // the author category is never removed for being empty
                if (!"author".equals(category.id)) {
                    // Example: recent loads an empty list, so isRemoved is true and isChanged
                    // stays false. An empty author list keeps isRemoved false, so isChanged is
                    // true.
                    event.isRemoved = list.isEmpty();
                }
                if (!event.isRemoved) {
                    event.isChanged = true;
                }
                setResult(event);
            }

            @Override
            protected void doFinish(rs.lib.mp.task.TaskEvent error) {
                // doFinish runs after doRun; getResult is null when doRun returned early.
                ItemUpdateEvent event = (ItemUpdateEvent) getResult();
                if (event == null) {
                    return;
                }
                category.isLoading = false;
                // This check runs before updateCategoryViewItem may replace the items, so it looks
                // at the list shown before the reload.
                boolean currentIncluded = ListUtils.find(category.items, new ListUtils.ListFilter<LandscapeItem>() {
                    @Override
                    protected boolean condition() {
                        return item.isCurrent;
                    }
                }) != null;
                updateCategoryViewItem(category);
                if (currentIncluded) {
                    // The selected index is reported only when the previous items contained a
                    // current item.
                    event.selectedIndex = ListUtils.indexOf(category.items, new ListUtils.ListFilter<LandscapeItem>() {
                        @Override
                        protected boolean condition() {
                            return item.isSelected;
                        }
                    });
                }
                // Example: three items give hasMore true, while two items give false.
                category.hasMore = category.items.size() > 2;

                if (event.isRemoved) {
                    // object is removed from the list, remove it from cache as well
                    CategoryViewItem removedCategory = categories.remove(categoryId);
                    if (removedCategory != null) {
                        List<CategoryViewItem> list = categoriesLiveData.getValue();
                        list.remove(removedCategory);
                    }
                }
                itemLiveData.setValue(event);
            }
        }.start();
    }

    private void refreshRandomCategory() {
        // replace item of the random category with new one
        CategoryViewItem category = categories.get("random");

        // This code requires the random category to be cached with at least one item.
        String previousUrl = category.items.get(0).thumbnailUrl;
        ((RandomLandscapeRepository)getProvider("RandomLandscapeViewItemProvider")).updateThumbnail(category);
        // An event is emitted only when the provider changed the thumbnail URL.
        if (!category.items.get(0).thumbnailUrl.equals(previousUrl)) {
            // thumbnail changed
            ItemUpdateEvent event = new ItemUpdateEvent("random");
            event.isChanged = true;
            itemLiveData.setValue(event);
        }
    }

    public LiveData<List<CategoryViewItem>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    private <T> T getProvider(String name) {
        // The cast is unchecked; a wrong type fails at the caller's cast, not here.
        return (T) providersByName.get(name);
    }

    /**
     * To be called when component where repository observed has been detached.
     */
    public void dispose() {
        ((ShowcaseRepository)getProvider("showcaseRepo")).getResults().removeObserver(showcaseObserver);
    }

    private void registerProvider(String name, Object provider, boolean filter) {
        providersByName.put(name, provider);
        // Only providers flagged here take part in refresh(); the rest serve direct lookups.
        if (filter) {
            providers.add((ViewItemFilter) provider);
        }
    }

    public ShowcaseRepository getShowcaseRepository() {
        return (ShowcaseRepository)getProvider("showcaseRepo");
    }

    private void updateCategoryViewItem(CategoryViewItem category) {
        ObjectUtil.checkThread();
        Log2.debug("ViewItemRepository", "updateCategoryViewItem: %s", category.id);

        // Called from doFinish after a load. It replaces or refreshes the category's items from
        // the provider's stored results.
        switch (category.id) {
            case "author":
                ((AuthorLandscapeRepository)getProvider("AuthorLandscapeRepository")).updateCategory(category);
                break;
            case "recent":
                List<LandscapeItem> list = ((RecentLandscapeRepository)getProvider("ImportedLandscapeRepository")).getLandscapes();
                // The category is marked loaded even when the provider returned no landscapes.
                category.isLoaded = true;
                if (list != null && !list.isEmpty()) {
                    category.items = list;
                    // Marks the item whose id matches the landscape manager's selected id as
                    // selected; loadCategory then reports its index.
                    if (landscape.getSelectedLandscapeId() != null) {
                        LandscapeItem currentExisting = ListUtils.find(list, new ListUtils.ListFilter<LandscapeItem>() {
                            @Override
                            protected boolean condition() {
                                return item.id.equals(landscape.getSelectedLandscapeId());
                            }
                        });
                        if (currentExisting != null) {
                            currentExisting.isSelected = true;
                        }
                    }
                }
                break;
            default:
                // This message names reloadCategoryItems because reloads are what reach this
                // method.
                String message = "reloadCategoryItems NOT implemented for " + category.id;
                Log2.warning(message);
                ObjectUtil.check(false, message);
                break;
        }
    }

    public Map<String, CategoryViewItem> getCategories() {
        // Returns the live cache itself, so callers that change it change the repository's state.
        return categories;
    }

    public LiveData<ItemUpdateEvent> getItemUpdates() {
        return itemLiveData;
    }

    /**
     * Pushes the landscape's state into the providers. It takes effect on the next refresh() or
     * reload.
     */
    public void setLandscape(LandscapeManager value) {
        landscape = value;
        ((NativeLandscapeRepository)getProvider("NativeLandscapeRepository")).setParams(landscape);

        AuthorLandscapeRepository authorRepository = ((AuthorLandscapeRepository)getProvider("AuthorLandscapeRepository"));
        if (authorRepository != null) authorRepository.setSelection(landscape);

        // Random mode is enabled only when the landscape id is exactly "#random".
        boolean randomEnabled = "#random".equals(landscape.landscapeId);
        ((RandomLandscapeRepository)getProvider("RandomLandscapeViewItemProvider")).setRandomEnabled(randomEnabled);
        ((LocationLandscapeRepository)getProvider("LocationLandscapeRepository")).setLocationInfo(landscape.locationInfo);
    }

    public LandscapeItem findItem(String categoryId, String itemId) {
        // Author items are resolved by the author provider; every other category is searched in
        // the cached items.
        switch (categoryId) {
            case "author":
                return ((AuthorLandscapeRepository)getProvider("AuthorLandscapeRepository")).findById(itemId);
            default:
                CategoryViewItem category = categories.get(categoryId);
                if (category == null) {
                    return null;
                }
                return ListUtils.find(category.items, new ListUtils.ListFilter<LandscapeItem>() {
                    @Override
                    protected boolean condition() {
                        return item.id.equals(itemId);
                    }
                });
        }
    }

    /**
     * Traverses all lists to find item by filter.
     * @param condition Pass null to search by id
     * @return Null if not found
     */
    public final LandscapeItem findById(String id, ItemCondition<LandscapeItem> condition) {
        // Searches categories in published order, and the first match wins.
        List<CategoryViewItem> categories = getCategoriesLiveData().getValue();
        LandscapeItem landscapeItem = null;
        for (int i = 0; i < categories.size(); i++) {
            CategoryViewItem category = categories.get(i);
            landscapeItem = findItemInList(category.items, id, condition);
            if (landscapeItem != null) {
                break;
            }
        }
        return landscapeItem;
    }

    /**
     * Find landscape item in a list by given criteria
     *
     * @param list
     * @param id          id the item must have
     * @param condition   additional criteria the item must match, may be null
     * @return Null if search fails
     */
    private static LandscapeItem findItemInList(List<LandscapeItem> list, String id, ItemCondition<LandscapeItem> condition) {
        // Returns the first item whose id matches and that passes the condition. With a null
        // condition, the first id match is returned.
        LandscapeItem resultItem = null;
        for (int i = 0; i < list.size(); i++) {
            LandscapeItem item = list.get(i);
            if (item.id.equals(id)) {
                boolean match = true;
                // if we want more exact search...
                if (condition != null) {
                    match = condition.matches(item);
                }
                if (match) {
                    resultItem = item;
                    break;
                }
            }
        }
        return resultItem;
    }

    /**
     * IT is possible that storage does not contain object.
     * @param id
     * @return May return null
     */
    public synchronized CategoryViewItem getCategory(String id) {
        // Returns null for ids never cached, for the banner, or for categories removed after an
        // empty reload.
        return categories.get(id);
    }
}
