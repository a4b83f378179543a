/*
 * Keeps landscape state in sync between the shared LandscapeInfoCollection and LandscapeInfoEntity
 * rows in the options database. readFromDatabase adds the plugin landscapes first, then loads
 * every stored row into the collection, creating infos for ids it lacks. After
 * observeInfoCollection subscribes, each collection change writes the ids that have a ready holder
 * back to the database on a background task. myEntityMap caches one entity per landscape id and is
 * shared by loading, updating and removal, so removal only works for ids seen there.
 */
package yo.lib.model.landscape;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.landscape.plugins.PluginLandscapes;
import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.event.DataEvent;

import rs.lib.mp.Debug;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.loader.RunnableTask;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.landscape.LandscapeInfoHolder;
import yo.lib.gl.stage.landscape.LandscapeInfoMap;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.LandscapeInfoEntity;

public class LandscapeRepository {
	private static final String LOG_TAG = "LandscapeRepository";
	public static final String DEFAULT_LANDSCAPE_ID = "com.yowindow.village";

	/**
	 * An id is collected as soon as any one of its holders is ready; ids with no ready holder are
	 * skipped, and a change with none leaves the database untouched.
	 */
	private final EventListener onLandscapeCollectionChange = (EventListener<Event>) e -> {
		LandscapeInfoMap map = (LandscapeInfoMap) ((DataEvent) e).data;
		Map<String, ArrayList<LandscapeInfoHolder>> itemsById = map.itemsByLandscapeId;
		HashSet<String> readyIds = new HashSet<>();

		for (String landscapeId : itemsById.keySet()) {
			ArrayList<LandscapeInfoHolder> items = itemsById.get(landscapeId);
			for (int i=0; i<items.size(); i++) {
				LandscapeInfoHolder infoHolder = items.get(i);
				if (infoHolder.ready) {
					readyIds.add(landscapeId);
					break;
				}
			}
		}

  		if (readyIds.isEmpty()) return;
		handleLandscapeChange(readyIds);
	};

	private HashMap<String, LandscapeInfoEntity> myEntityMap = new HashMap<String, LandscapeInfoEntity>();

	/**
	 * Entries for which createLandscape returns null are skipped, not added as empty infos.
	 */
	private void addNativeLandscapes() {
		PluginLandscapes.LandscapeEntry[] entries = PluginLandscapes.landscapes;
		for (int i=0; i<entries.length; i++) {
			LandscapeInfo info = PluginLandscapes.createLandscape("landscape", entries[i]);
			if (info == null) continue;
			LandscapeInfoCollection.getInstance().addInfo(info);
		}
	}

	/**
	 * Entities are filled on the calling thread and only the database insert runs inside the task,
	 * which captures the prepared list.
	 */
	private void handleLandscapeChange(Set<String> landscapeIds) {
		Log2.info(LOG_TAG, "handleLandscapeChange: count=%d", landscapeIds.size());
		final List<LandscapeInfoEntity> entityList = new ArrayList<LandscapeInfoEntity>();
		for(String id: landscapeIds) {
			LandscapeInfoEntity entity = updateEntity(id);
			if (entity == null) continue;
			Log2.verbose(LOG_TAG, "handleLandscapeChange: updating %s", id);
			entityList.add(entity);
		}

		RunnableTask task = new RunnableTask() {
			@Override
			protected void doRun() {
				OptionsDatabase database = OptionsDatabase.geti();
				LandscapeDao dao = database.landscapeDao();
				int length = entityList.size();
				LandscapeInfoEntity[] records = new LandscapeInfoEntity[length];
				entityList.toArray(records);
				Log2.info(LOG_TAG, "storing %d entities", length);
				dao.insertAll(records);
				Log2.log(LOG_TAG, "storing finished");
			}
		};
		task.start();
	}

	/**
	 * Must stay the exact inverse of updateEntity: each setter pairs with the getter that fills
	 * the same entity field, such as setLoaded with isNew, and settings slot 2 with
	 * landscapeOrientationInfo and slot 1 with portraitOrientationInfo.
	 */
	private void readInfo(LandscapeInfo info, LandscapeInfoEntity entity) {
		info.setLoaded(entity.isNew);
		info.setEnabled(entity.isNotified);
		info.setState(entity.likeStatus);
		info.setStarred(entity.isReloadPending);
		info.setUpdateTime(entity.timestamp);
		info.setRemoteTime(entity.trialTimestamp);
		info.setSettings(2, entity.landscapeOrientationInfo);
		info.setSettings(1, entity.portraitOrientationInfo);
		info.setValidationTime(entity.filesExpirationGmt);
		info.setLevel(entity.trialDaysCounter);
		info.setServerInfo(entity.serverInfo);
	}
	
	/**
	 * Reuses the cached entity for the id, or creates and caches one, then overwrites every mapped
	 * field from the info. It returns null when the collection has no info for the id, and the
	 * caller skips that id.
	 */
	private LandscapeInfoEntity updateEntity(String landscapeId) {
		LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(landscapeId);
		ObjectUtil.assertNotNull(info, "landscapeInfo null");
		if (info == null) return null;
		LandscapeInfoEntity entity = myEntityMap.get(landscapeId);
		if (entity == null) {
			if (Debug.verbose) {
				Log2.info(LOG_TAG, "updateEntity: creating entity %s", landscapeId);
			}
			entity = new LandscapeInfoEntity();
			myEntityMap.put(landscapeId, entity);
		}

		entity.landscapeId = info.getLandscapeId();
		entity.isNew = info.isLoaded();
		entity.isNotified = info.isEnabled();
		entity.likeStatus = info.getState();
		entity.isReloadPending = info.isStarred();
		entity.timestamp = info.getUpdateTime();
		entity.trialTimestamp = info.getRemoteTime();

		// Settings slot 2 is stored as the landscape orientation field and slot 1 as the portrait
		// field, matching readInfo.
		entity.landscapeOrientationInfo = info.getSettings(2).copy();
		entity.portraitOrientationInfo = info.getSettings(1).copy();

		entity.filesExpirationGmt = info.getValidationTime();
		entity.trialDaysCounter = info.getLevel();
		entity.serverInfo = info.getServerInfo();

		return entity;
	}

	public void observeInfoCollection() {
		LandscapeInfoCollection.getInstance().changedSignal.add(onLandscapeCollectionChange);
	}

	@SuppressLint("WrongThread")
    public void readFromDatabase() {
		// Plugin landscapes go in first, so a stored row with the same id finds the existing info
		// and overrides its state through readInfo instead of creating a second info.
		addNativeLandscapes();
        OptionsDatabase database = OptionsDatabase.geti();
        LandscapeDao dao = database.landscapeDao();
		long t = System.currentTimeMillis();
		List<LandscapeInfoEntity> loadedList = dao.getAll();
        LandscapeInfoCollection landscapeInfoCollection = LandscapeInfoCollection.getInstance();
        // Every loaded row is also cached in myEntityMap, which later updates and removals depend
        // on.
        for(int i=0; i<loadedList.size(); i++) {
            LandscapeInfoEntity entity = loadedList.get(i);
            myEntityMap.put(entity.landscapeId, entity);
			LandscapeInfo info = landscapeInfoCollection.getInfo(entity.landscapeId);
			if (info == null) {
				info = new LandscapeInfo(entity.landscapeId, App.getInstance().threadController);
				landscapeInfoCollection.addInfo(info);
			}
			readInfo(info, entity);
        }
        Log2.info(LOG_TAG, "readFromDatabase: %d records in %d ms", loadedList.size(), System.currentTimeMillis() - t);
    }

	/**
	 * Only ids present in myEntityMap, whether loaded from the database or written during this
	 * session, are deleted. Others are logged and ignored, and the info collection itself is not
	 * changed here.
	 */
	public void removeLandscape(String landscapeId) {
		Log2.info(LOG_TAG, "removeLandscape: %s", landscapeId);
		LandscapeInfoEntity entity = myEntityMap.get(landscapeId);
		if (entity == null) {
			Log2.log(LOG_TAG, "removeLandscape: entity not found");
			return;
		}
		OptionsDatabase database = OptionsDatabase.geti();
		LandscapeDao dao = database.landscapeDao();
		dao.delete(entity);
		myEntityMap.remove(landscapeId);
		Log2.info(LOG_TAG, "removeLandscape: %s removed", landscapeId);
	}
}
