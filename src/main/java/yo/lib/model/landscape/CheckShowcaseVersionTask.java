/*
 * Checks whether the cached landscape showcase is current and, when it is not, downloads the
 * server showcase and merges it into the cache. doStart takes the repository's showcase and sets a
 * static guard so only one check runs at a time. doRun then reloads the cache, checks the server
 * version at most once per period, and downloads the full showcase if the cache is missing or
 * outdated. update rebuilds the group list while keeping each known group's local info, and it
 * queues landscapes the info collection lacks. doFinish saves any result and moves the queued
 * landscapes into the shared LandscapeInfoCollection.
 */
package yo.lib.model.landscape;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.loader.RunnableTask;
import lib.android.util.ListUtil;

import rs.lib.mp.Debug;
import rs.lib.mp.RsError;
import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.model.landscape.api.showcase.ShowcaseResponseWrapper;
import yo.lib.model.landscape.api.showcase.ShowcaseWebClient;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseLandscapeInfo;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.Showcase;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.server.LandscapeServer;

public class CheckShowcaseVersionTask extends RunnableTask<Showcase> {
	public static final String LOG_TAG = "CheckShowcaseVersionTask";
	public static int ourInstallVersionCode;
	public static int ourShowcaseIntroductionVersionCode;
	/**
	 * Static guard shared by all instances, set in doStart and cleared in doFinish, so starting a
	 * second task before the first finishes throws.
	 */
	private static boolean ourIsRunning;

	private boolean myIsTestingDelay = false;
	private final ShowcaseWebClient myShowcaseWebClient = new ShowcaseWebClient();
	/**
	 * Keyed by resolved landscape URI; update fills it on the worker thread and doFinish drains
	 * and clears it.
	 */
	public Map<String, NewItem> myNewItemMap = new HashMap<>();
	private Handler myUiHandler = App.getInstance().getUiHandler();
	private final LandscapeShowcaseRepository myRepository;
	private Showcase myShowcase;

	public CheckShowcaseVersionTask(LandscapeShowcaseRepository repository) {
		myRepository = repository;
	}

	/**
	 * Returns false only when a check was due and either the server version differs from the
	 * cached one or the version request failed. It returns true when no check was due, including
	 * when there is no cache, so doRun must also test hasCache.
	 */
	private boolean checkShowcaseVersion(boolean hasCache) {
		boolean isTime = isTimeForVersionCheck() && hasCache;
		ServerShowcaseInfo serverShowcaseVersion = null;
		if (isTime) {
			serverShowcaseVersion = requestVersion();
		}
		if (serverShowcaseVersion != null) {
			// Any difference from the server timestamp means the cached showcase is outdated.
			if (Showcase.getTimeFromString(serverShowcaseVersion.versionTimestamp) != myShowcase.getVersionUpdateTime()) {
				return false;
			}
			if (myShowcase != null) {
				// A matching version only refreshes the check time, and the save goes through the
				// UI handler rather than this worker thread.
				updateShowcaseVersionCheckTimestamp();
			}
			return true;
		}
		else if (isTime) {
			return false;
		}
		return true;
	}

	/**
	 * Sleeps ten seconds only when the flag is on; the flag is off by default, so normal runs do
	 * not block here.
	 */
	private void delayTest() {
		if (myIsTestingDelay) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * errorFinish is posted to the task's thread controller instead of being called directly from
	 * the worker thread.
	 */
	private void finishWithError(final RsError error) {
		getThreadController().post(() -> {
			errorFinish(error);
		});
	}

	private boolean loadShowcaseFromCache() {
		myShowcase = myRepository.loadShowcase();
		boolean hasCachedShowcase = myShowcase != null;
		if (hasCachedShowcase) {
			Log2.info(LOG_TAG, "run: cache records %d, total=%d", myShowcase.groups.size(), myShowcase.entity.groupCount);
		}
		return hasCachedShowcase;
	}

	/**
	 * Example: with the one-day period, a last check 25 hours ago gives a difference greater than
	 * 24 hours, so a check is due. With Debug.shortIntervals the period drops to 60 minutes.
	 */
	private final boolean isTimeForVersionCheck() {
		long checkPeriodMs;
		if (Debug.shortIntervals) {
			checkPeriodMs = TimeUnit.MINUTES.toMillis(60);
		} else {
			checkPeriodMs = TimeUnit.DAYS.toMillis(1);
		}
		if (myShowcase == null) return false;
		long dateDiff = System.currentTimeMillis() - myShowcase.entity.versionCheckTimestamp;
		return dateDiff > checkPeriodMs;
	}

	private ServerShowcaseInfo requestVersion() {
		Log2.verbose(LOG_TAG, "getting version from server", new Object[0]);
		ServerShowcaseInfo serverShowcaseVersion = myShowcaseWebClient.requestShowcaseVersion();
		if (serverShowcaseVersion == null) {
			Log2.log(LOG_TAG, "run: ERROR getting version");
		}
		return serverShowcaseVersion;
	}

	/**
	 * Replaces the group list with the server's groups in server order and drops any old group the
	 * server no longer lists. Old groups are matched to server groups by id.
	 */
	private void update(Showcase localShowcase, ServerShowcaseInfo serverInfo) {
		long startTime = System.currentTimeMillis();
		ShowcaseEntity sEntity = localShowcase.entity;
		sEntity.versionTimestamp = serverInfo.versionTimestamp;
		sEntity.groupCount = serverInfo.totalGroupCount;
		List<GroupEntity> oldGroups = localShowcase.groups;
		localShowcase.groups = new ArrayList<>();
		long timestamp = System.currentTimeMillis();
		List<ShowcaseGroupInfo> serverGroups = serverInfo.groups;
		for (int groupI = 0; groupI < serverGroups.size(); groupI++) {
			ShowcaseGroupInfo serverGroup = serverGroups.get(groupI);
			int oldGroupIndex = ListUtil.findIndex(oldGroups, new ListUtil.Condition<GroupEntity>() {
				@Override
				protected boolean condition() {
					return item.groupId == serverGroup.id;
				}
			});
			boolean isNewGroup = oldGroupIndex == -1;
			GroupEntity remoteGroup = Showcase.convertToGroupEntity(serverGroup, localShowcase.entity.id);

			// New groups are marked with local information about when they were received.
			if (isNewGroup && !localShowcase.entity.isFirstLoad) {
				remoteGroup.localInfo.timestamp = timestamp;
				remoteGroup.localInfo.isNew = true;
				remoteGroup.localInfo.isNotified = false;
				Log2.info(LOG_TAG, "update: new group %s", serverGroup.id);
			}
			if (!isNewGroup) {
				// transfer local information into new group
				GroupEntity oldGroup = oldGroups.get(oldGroupIndex);
				// Carries the old group's local flags over so its new, notified and timestamp
				// state survives the refresh.
				remoteGroup.localInfo = oldGroup.localInfo;
				remoteGroup.serverJson = "";
			}

			LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();
			List<ShowcaseLandscapeInfo> landscapes = remoteGroup.serverInfo.landscapes;
			if (landscapes == null) throw new IllegalStateException("landscapes are null");
			for (int landscapeI = 0; landscapeI < landscapes.size(); landscapeI++) {
				ShowcaseLandscapeInfo remoteLandscape = landscapes.get(landscapeI);
				String landscapeId = Long.toString(remoteLandscape.id);
				String uri = LandscapeServer.resolvePhotoLandscapeUrl(landscapeId);
				LandscapeInfo info = landscapeInfoCollection.getInfo(uri);
				// A URI is queued only once, even when several groups list the same landscape, and
				// only if the collection does not already hold it.
				if (info == null && !myNewItemMap.containsKey(uri)) {
					NewItem item = new NewItem();
					item.info = new LandscapeInfo(uri, App.getInstance().threadController);
					// A landscape counts as new only inside an already known group, outside a
					// first load, and only if the repository has no stored info for it. Landscapes
					// in brand-new groups are covered by the group's own flag.
					if (!isNewGroup && !localShowcase.entity.isFirstLoad) {
						if (myRepository.getLandscapeInfo(landscapeId) == null) {
							Log2.info(LOG_TAG, "update: new landscape %s", landscapeId);
							item.isNew = true;
						}
					}
					myNewItemMap.put(uri, item);
				}
			}

			localShowcase.groups.add(remoteGroup);
		}
		Log2.info(LOG_TAG, "upadate: finished in %d ms", System.currentTimeMillis() - startTime);
	}

	private void updateShowcaseVersionCheckTimestamp() {
		myShowcase.entity.versionCheckTimestamp = System.currentTimeMillis();
		myUiHandler.post(() -> {
			myRepository.saveAsync(myShowcase);
		});
	}

	/**
	 * When no cache exists, a new showcase is built. isFirstLoad is true when the install version
	 * code is at least the showcase introduction code; for example, 100 against 90 gives true. An
	 * existing cache always gets false.
	 */
	private void updateShowcaseWithDownloaded(ShowcaseResponseWrapper wrapper) {
		ServerShowcaseInfo serverShowcase = wrapper.getServerShowcase();
		Showcase showcase = myShowcase;
		if (showcase == null) {
			Log2.verbose(LOG_TAG, "updateShowcaseWithDownloaded: creating cache ...", new Object[0]);
			myShowcase = new Showcase();
			myShowcase.entity = new ShowcaseEntity();
			myShowcase.groups = new ArrayList<>();
			myShowcase.entity.isFirstLoad = ourInstallVersionCode >= ourShowcaseIntroductionVersionCode;
		}
		else {
			myShowcase.entity.isFirstLoad = false;
		}
		update(myShowcase, serverShowcase);
		myShowcase.entity.serverJson = wrapper.getJson();
	}

	@Override
	protected void doFinish(TaskEvent e) {
		// The guard is cleared before the cancel check, so a cancelled task still allows a new
		// run.
		ourIsRunning = false;
		boolean isCancelled = isCancelled();
		Log2.verbose(LOG_TAG, "doFinish: isCancelled=%b", isCancelled);
		if (isCancelled) {
			return;
		}
		Showcase showcase = getResult();
		// A result is set only after a download, so a current cache is not saved again here.
		if (showcase != null) {
			myRepository.saveAsync(myShowcase);
		}
		if (myNewItemMap.isEmpty()) return;

		// Distribute new landscapes to the landscape info collection.
		long startTime = System.currentTimeMillis();
		LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();
		Iterator<NewItem> iterator = myNewItemMap.values().iterator();
		while (iterator.hasNext()) {
			NewItem item = iterator.next();
			LandscapeInfo info = item.info;
			if (landscapeInfoCollection.containsInfo(info)) {
				// Infos that appeared in the collection meanwhile are dropped from the map, so the
				// logged count covers only infos actually added.
				iterator.remove();
				continue;
			}
			landscapeInfoCollection.addInfo(info);
			// Landscapes flagged as new are added loaded but disabled, stamped with the time this
			// pass started.
			if (item.isNew) {
				info.setLoaded(true);
				info.setEnabled(false);
				info.setUpdateTime(startTime);
			}
		}
		Log2.info(LOG_TAG, "doFinish: %d LandscapeInfo added", myNewItemMap.size());
		myNewItemMap.clear();
	}

	@Override
	protected void doRun() {
		Log2.log(LOG_TAG, "run");
		delayTest();

		// Check if there is a cache.
		boolean hasCachedShowcase = loadShowcaseFromCache();

		// Getting version of cached showcase.
		boolean versionOk = checkShowcaseVersion(hasCachedShowcase) && hasCachedShowcase;
		Log2.info(LOG_TAG, "run: versionOk=%b", versionOk);
		if (isCancelled()) return;

		// Getting remote showcase.
		boolean hasServerShowcase = false;
		ShowcaseResponseWrapper wrapper = null;
		// A download happens when there is no cache or the cached version is stale or could not be
		// checked.
		if (!versionOk || !hasCachedShowcase) {
			Log2.verbose(LOG_TAG, "run: getting from server ...", new Object[0]);
			wrapper = myShowcaseWebClient.requestShowcase();
			if (wrapper == null) {
				Log2.log(LOG_TAG, "run: ERROR getting showcase");
			}
			else {
				Log2.verbose(LOG_TAG, "run: arrived %d groups", wrapper.getServerShowcase().groups.size());
				hasServerShowcase = wrapper.getServerShowcase() != null;
			}
		}
		if (isCancelled()) return;
		if (hasServerShowcase) {
			updateShowcaseWithDownloaded(wrapper);
		}
		// Marks the check time on the in-memory showcase after a successful download or a
		// confirmed current cache.
		if (hasServerShowcase || versionOk && hasCachedShowcase) {
			myShowcase.entity.versionCheckTimestamp = System.currentTimeMillis();
		}

		// A failed download with a usable cache is not an error; the cached showcase stays in
		// place and no result is set.
		boolean errorOccurred = !hasServerShowcase && !hasCachedShowcase;
		if (errorOccurred) {
			finishWithError(new RsError("error", "Problem getting showcase"));
			return;
		}

		if (hasServerShowcase) {
			setResult(myShowcase);
		}
	}

	@Override
	protected void doStart() {
		// Must run before doRun, which relies on the static guard. The repository's showcase is
		// taken first, but doRun replaces it with the cache load.
		if (ourIsRunning) throw new IllegalStateException("Already running");
		myShowcase = myRepository.getShowcase();
		ourIsRunning = true;
		super.doStart();
	}

	/**
	 * One queued landscape: its new LandscapeInfo and whether doFinish should mark it new.
	 */
	private static class NewItem {
		public LandscapeInfo info;
		public boolean isNew;
	}
}
