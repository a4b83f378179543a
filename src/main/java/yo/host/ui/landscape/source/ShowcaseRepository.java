/*
 * Turns the cached landscape showcase into category view items and publishes them as a Resource
 * through LiveData. loadMore drives loading with a CompositeTask along one of three paths: join a
 * running showcase update, read the showcase from the database, or prepare straight from memory.
 * When the cache is used, loadMore requests a further update afterwards. Preparation runs
 * prepareResults in a RunnableTask, which builds, sorts and interleaves ad banners; doFinish then
 * posts success with the prepared list. filterItems copies the last successful result into the
 * caller's list and starts a first load when nothing has been published yet. The loadTask field
 * keeps loads from overlapping.
 */
package yo.host.ui.landscape.source;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import engine.core.Config;
import engine.core.Log2;
import rs.lib.mp.loader.RunnableTask;
import lib.core.util.CollectionUtil;

import rs.lib.mp.Debug;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.host.settings.BuildConfig;
import yo.host.settings.HostModel;
import yo.host.settings.TrialStatus;
import yo.host.settings.options.DeviceInfo;
import yo.host.ui.landscape.organizer2.ResultLiveData;
import yo.host.ui.landscape.viewitem.filter.ViewItemFilter;
import yo.host.ui.landscape.viewitem.CategoryViewItem;
import yo.host.ui.landscape.viewitem.LandscapeItem;
import yo.lib.gl.stage.landscape.LandscapeHolder;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.Showcase;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.LandscapeServer;

public class ShowcaseRepository implements ViewItemFilter {

    /**
     * The group count reported by the showcase entity; hasMore compares the prepared list against
     * it.
     */
    private int totalGroupCount;
    /**
     * Set while a load runs. loadMore throws if it is already set, and the finish handlers reset
     * it to null.
     */
    private CompositeTask loadTask;
    /**
     * The last prepared categories, banners included; this list is handed to the LiveData as the
     * success value.
     */
    private List<CategoryViewItem> items = new ArrayList<>();
    private androidx.lifecycle.MutableLiveData<Resource<List<CategoryViewItem>>> resultLiveData = new ResultLiveData<>();


    private void prepareResults() {
        long t = System.currentTimeMillis();
        Showcase showcase = YoRepository.geti().getShowcaseRepository().getShowcase();
        List<CategoryViewItem> categoryViewItems = new ArrayList<>(showcase.groups.size());
        for (int i = 0; i < showcase.groups.size(); i++) {
            GroupEntity groupEntity = showcase.groups.get(i);
            CategoryViewItem item = createGroupViewItem(groupEntity);
            // The position breaks ties in the sort below, keeping server order within the new
            // groups and within the other groups.
            item.position = i; // Saves group position
            categoryViewItems.add(item);
        }
        // New groups come first, then original position decides. E.g. positions 0, 1, 2 with only
        // 2 new sort as 2, 0, 1.
        Collections.sort(categoryViewItems, (a, b) -> {
            if (a.isNew && !b.isNew)
                return -1;
            if (!a.isNew && b.isNew) {
                return 1;
            } else {
                return a.position - b.position;
            }
        });
        // Banners go into the same list that becomes items, so both items and the published result
        // include them.
        insertAds(categoryViewItems);
        items = categoryViewItems;
        totalGroupCount = showcase.entity.groupCount;
        Log2.debugf("ShowcaseViewItemRepository", "prepareResults: finished in %d ms", System.currentTimeMillis() - t);
    }

    @Override
    public List<CategoryViewItem> filterItems(List<CategoryViewItem> list) {
        Resource<List<CategoryViewItem>> result = getResults().getValue();
        if (LandscapeShowcaseRepository.sIsEnabled && result != null && result.isSuccess()) {
            List<CategoryViewItem> categoryViewItems = result.getValue();
            if (categoryViewItems != null) {
                for (int i = 0; i < categoryViewItems.size(); i++) {
                    CategoryViewItem item = categoryViewItems.get(i);
                    // Stored banners are dropped, and insertAds places fresh ones relative to the
                    // whole caller list, which may already hold other categories.
                    if (!"banner".equals(item.id)) list.add(item);
                }
                insertAds(list);
            }
        } else if (LandscapeShowcaseRepository.sIsEnabled && result == null) {
            // A null result means nothing was ever published, so the first load starts from here.
            loadMore(2);
        }

        return list;
    }

    /**
     * An error counts as having more to load, so a failed load can be asked for again.
     */
    public boolean hasMore() {
        return resultLiveData.getValue() == null
                || resultLiveData.getValue().isError()
                || items.size() < totalGroupCount;
    }

    private AsyncTask createPrepareTask() {
        return new RunnableTask() {
            @Override
            protected void doFinish(TaskEvent event) {
                // doFinish publishes the items field that doRun filled, so the LiveData changes
                // only after preparation is complete.
                resultLiveData.setValue(Resource.success(items));
            }

            @Override
            protected void doRun() {
                prepareResults();
            }
        };
    }

    private List<CategoryViewItem> insertAds(List<CategoryViewItem> items) {
        TrialStatus trialStatus = Host.geti().getLicenseManager().getTrialStatus();
        // Banners are added only when the trial status is inactive and outside the trial period,
        // the build manufacturer check passes, and ads are not disabled in the config.
        if (trialStatus.isInactive() && !trialStatus.isInTrialPeriod() && BuildConfig.manufacturer != HostModel.Manufacturer.HUAWEI && !Config.adsDisabled) {
            if (items.size() > 0) {
                // Example: with 4 categories the first banner goes to index 1, giving 5 entries.
                // Since 5 > 3, the second banner goes before the last entry, giving group, banner,
                // group, group, banner, group.
                items.add(1, createBannerItem("ca-app-pub-0000000000000000/1111111111"));
            }
            if (items.size() > 3) {
                items.add(items.size() - 1, createBannerItem("ca-app-pub-0000000000000000/2222222222"));
            }
        }
        return items;
    }

    public void loadMore(final int lastPositionLoaded) {
        Log2.log("ShowcaseViewItemRepository", "loadMore:");
        // loadMore must run on the expected thread, and not while a result is loading or a task is
        // still running.
        ObjectUtil.checkThread();
        Resource<List<CategoryViewItem>> resource = resultLiveData.getValue();
        if (resource != null) {
            ObjectUtil.check(!resultLiveData.getValue().isLoading(), "Already loading");
        }

        if (loadTask != null) throw new IllegalStateException("Task already running");

        // Loading is published before any task starts, which is what lets the isLoading check
        // above reject a second call.
        resultLiveData.setValue(Resource.loading());
        loadTask = new CompositeTask();

        LandscapeShowcaseRepository repository = YoRepository.geti().getShowcaseRepository();
        AsyncTask showcaseUpdateTask = repository.getUpdateTask();
        // Three paths follow: join an update that is already running, load the showcase from the
        // database when none is in memory, or prepare straight from the in-memory showcase.
        boolean updateRunning = showcaseUpdateTask != null && showcaseUpdateTask.isRunning();

        if (updateRunning) {
            Log2.log("ShowcaseViewItemRepository", "loadMore: waiting for update task to finish");
            // The running update is added to loadTask, so loadTask finishes only after it;
            // onUpdateFinished then prepares the result.
            showcaseUpdateTask.onFinishSignal.add(onUpdateFinished);
            loadTask.add(showcaseUpdateTask);
        } else if (repository.getShowcase() == null) {
            Log2.log("ShowcaseViewItemRepository", "loadMore: loading showcase from DB");
            RunnableTask task = new RunnableTask<Showcase>() {

                @Override
                protected void doRun() {
                    Showcase showcase = repository.retrieveShowcase();
                    setResult(showcase);
                }
            };

            // When the database has no showcase, an update is requested and onUpdateFinished
            // handles its result. Otherwise the stored showcase is prepared first and an update is
            // requested after it.
            task.onFinishSignal.add(event -> {
                Showcase showcase = (Showcase) task.getResult();
                if (showcase == null) {
                    Log2.log("ShowcaseViewItemRepository", "loadMore: waiting for update task to finish");
                    RunnableTask<Showcase> updateTask = repository.requestUpdateTask();
                    updateTask.onFinishSignal.add(onUpdateFinished);
                    loadTask.add(updateTask, false, "successive");
                } else {
                    Log2.log("ShowcaseViewItemRepository", "loadMore: preparing result from cache");
                    AsyncTask prepareTask = createPrepareTask();
                    // The update is chained after preparation, so the cached result is published
                    // before the update runs.
                    prepareTask.onFinishSignal.add(event1 -> {
                        RunnableTask<Showcase> updateTask = repository.requestUpdateTask();
                        loadTask.add(updateTask, false, "successive");
                    });
                    loadTask.add(prepareTask);
                }
            });
            loadTask.add(task, false, "successive");
        } else {
            Log2.log("ShowcaseViewItemRepository", "loadMore: preparing result from cache");
            AsyncTask prepareTask = createPrepareTask();
            prepareTask.onFinishSignal.add(event -> {
                RunnableTask<Showcase> updateTask = repository.requestUpdateTask();
                loadTask.add(updateTask, false, "successive");
            });
            loadTask.add(prepareTask, false, "successive");
        }

        // Clearing loadTask when the composite finishes lets the next loadMore proceed.
        loadTask.onFinishSignal.add(event -> {
            Log2.log("ShowcaseViewItemRepository", "loadMore: loadTask finished");
            loadTask = null;
        });

        loadTask.start();
    }

    private EventListener onUpdateFinished = event -> {
        TaskEvent e = (TaskEvent) event;
        RunnableTask updateTask = (RunnableTask) e.getTask();
        Showcase showcase = (Showcase) updateTask.getResult();
        handleUpdateTaskFinished(showcase);
    };

    private void handleUpdateTaskFinished(Showcase showcase) {
        Showcase localShowcaseState = YoRepository.geti().getShowcaseRepository().getShowcase();
        // Success needs either a showcase from the update or one the repository already holds;
        // with neither, an error Resource is posted and loadTask is cleared.
        boolean ok = showcase != null || localShowcaseState != null;
        Log2.logf("ShowcaseViewItemRepository", "handleUpdateTaskFinished: ok=%b", ok);
        // A new showcase replaces the prepared data, so items and the group count are reset before
        // preparing again.
        if (showcase != null) {
            // Clear data and prepare new
            items.clear();
            totalGroupCount = 0;
        }
        if (!ok) {
            loadTask = null;
            resultLiveData.setValue(Resource.error(null));
            return;
        }

        // Showcase data is available, prepare the result
        AsyncTask prepareTask = createPrepareTask();
        // The prepare task joins the running loadTask, and its own finish clears loadTask again.
        prepareTask.onFinishSignal.add(event -> loadTask = null);
        loadTask.add(prepareTask, false, "successive");
    }

    private CategoryViewItem createGroupViewItem(GroupEntity groupEntity) {
        String groupId = Long.toString(groupEntity.groupId);
        ShowcaseGroupInfo groupInfo = groupEntity.serverInfo;
        LocalGroupInfo localGroupInfo = groupEntity.localInfo;
        CategoryViewItem item = new CategoryViewItem(groupId, LocaleManager.translate(groupInfo.name));
        item.showTitle = true;
        item.isPremium = groupInfo.isPremium;
        // The 14-day window applies both to the group's new flag and to each landscape's new flag
        // below.
        long twoWeeksMs = TimeUnit.DAYS.toMillis(14);
        long timePast = System.currentTimeMillis() - localGroupInfo.timestamp;
        // A group is new only when its local flag is set and its local timestamp is less than 14
        // days old; age then holds the elapsed milliseconds.
        item.isNew = timePast < twoWeeksMs && localGroupInfo.isNew;
        if (item.isNew) {
            item.age = timePast;
        }

        List<LandscapeItem> landscapeViewItems = new ArrayList<>();

        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();

        TrialStatus trialStatus = Host.geti().getLicenseManager().getTrialStatus();
        boolean deviceLocked = DeviceInfo.isLocked();

        for (int i = 0; i < groupInfo.landscapes.size(); i++) {
            ShowcaseLandscapeInfo landscapeInfo = groupInfo.landscapes.get(i);
            LandscapeItem landscapeItem = createLandscapeViewItem(groupId, landscapeInfo);
            // The landscape's own premium flag wins, the group's flag is the fallback
            landscapeItem.isLocked = landscapeInfo.isPremium != null ? landscapeInfo.isPremium : item.isPremium;
            // The first landscape of every group is always unlocked, as is every landscape on a
            // locked device or while the trial is active.
            if (i == 0 || deviceLocked || trialStatus.isActive()) {
                landscapeItem.isLocked = false;
            }
            LandscapeInfo li = landscapeInfoCollection.getInfo(landscapeItem.landscapeId);
            // A landscape is marked new only inside a group that is not new, and only when its
            // info was updated within 14 days and is loaded.
            landscapeItem.isNew = !item.isNew && li != null && (System.currentTimeMillis() - li.getUpdateTime() < twoWeeksMs);
            if (landscapeItem.isNew && li != null) {
                landscapeItem.isNew = li.isLoaded();
            }
            landscapeViewItems.add(landscapeItem);
        }

        item.items = landscapeViewItems;

        return item;
    }

    public static LandscapeItem createLandscapeViewItem(String groupId, ShowcaseLandscapeInfo li) {
        // The numeric server id serves both as the short id and as the key for resolving the
        // landscape and thumbnail URLs.
        String landscapeId = Integer.toString(li.id);
        String landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(landscapeId);
        LandscapeItem landscapeItem = new LandscapeItem(groupId, landscapeUrl);
        landscapeItem.shortId = landscapeId;
        landscapeItem.title = li.name;
        landscapeItem.isNative = false;
        String thumbnailUrl = LandscapeServer.resolvePhotoThumbnailUrl(landscapeId);
        boolean isDebugVersion = Debug.isDebug;
        landscapeItem.thumbnailUrl = thumbnailUrl;
        landscapeItem.downloadCount = li.downloads;
        landscapeItem.inNewGroup = "13".equalsIgnoreCase(groupId);
        // binarySearch needs views sorted ascending; a null views array means no night view.
        landscapeItem.hasNightView = li.views != null
                && Arrays.binarySearch(li.views, LandscapeHolder.NIGHT) >= 0;

        return landscapeItem;
    }

    public void onCategoryOpened(CategoryViewItem item) {
        LandscapeShowcaseRepository repository = YoRepository.geti().getShowcaseRepository();
        Showcase showcase = repository.getShowcase();
        try {
            // Category ids that are not numeric, such as the banner id, fail to parse and are
            // caught below without changing anything.
            final int groupId = Integer.parseInt(item.id);
            GroupEntity group = CollectionUtil.find(showcase.groups, new CollectionUtil.Condition<GroupEntity>() {
                @Override
                protected boolean condition() {
                    return ((GroupEntity) item).groupId == groupId;
                }
            });
            if (group == null) return;
            final GroupEntity entity = group;

            // The group's local new flag follows the opened item and the group is marked notified.
            // The change is then saved by a background task.
            entity.localInfo.isNew = item.isNew;
            entity.localInfo.isNotified = true;

            AsyncTask saveGroupTask = new RunnableTask() {
                @Override
                protected void doRun() {
                    LandscapeShowcaseRepository repository = YoRepository.geti().getShowcaseRepository();
                    repository.update(entity);
                }
            };

            saveGroupTask.start();

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public LiveData<Resource<List<CategoryViewItem>>> getResults() {
        return resultLiveData;
    }

    private CategoryViewItem createBannerItem(String adUnitId) {
        CategoryViewItem item = new CategoryViewItem("banner", "");
        item.adUnitId = adUnitId;
        return item;
    }
}
