/*
 * Moves the collected location infos into the database and deletes rows by id. A
 * shared-preferences flag records that the move from the options has been done.
 */
package yo.lib.model.location.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import engine.core.App;
import engine.core.Log2;
import rs.lib.mp.loader.RunnableTask;
import yo.lib.model.database.OptionsDatabase;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoSaveTask;

/**
 * The location infos kept in the location_info table of OptionsDatabase. Writes run one after
 * another on the loader executor, so a removal never overtakes an earlier save.
 */
public class LocationRepository {
	private static final String LOG_TAG = "LocationRepository";
	private static final String PREFS_NAME = "location_repository";
	private static final String MIGRATED_FROM_OPTIONS = "migratedFromOptions";

	/**
	 * True until the infos read from the legacy "locations" node of the options have been stored.
	 */
	public static boolean migrationFromOptionsNeeded() {
		// An absent flag reads as false, so a fresh install reports the migration as needed.
		return !prefs().getBoolean(MIGRATED_FROM_OPTIONS, false);
	}

	/**
	 * Stores every collected info; the migration counts as done once they are written.
	 */
	public void storeLocationInfosToDb() {
		LocationInfoCollection collection = LocationInfoCollection.geti();
		List<LocationInfo> infos = new ArrayList<>();
		// Iterates over a copy of the ids, and get() normalizes each stored key again, for example
		// "42" to "gn:42" and back to "42", so every id finds its info.
		for (String id : collection.cloneCollectedIds()) {
			infos.add(collection.get(id));
		}
		Log2.info(LOG_TAG, "storeLocationInfosToDb: %d infos", infos.size());
		final LocationInfoSaveTask task = new LocationInfoSaveTask(infos);
		task.onFinishSignal.add(e -> {
			// The flag is written only after a successful save, so after a failure the migration
			// still reads as needed.
			if (task.isSuccess()) {
				prefs().edit().putBoolean(MIGRATED_FROM_OPTIONS, true).apply();
			}
		});
		task.start();
	}

	public void removeEntities(List<String> ids) {
		// Copied so that later changes to the caller's list cannot change what gets deleted.
		final List<String> removed = new ArrayList<>(ids);
		RunnableTask.execute(() -> OptionsDatabase.geti().locationInfoDao().deleteByIds(removed));
	}

	private static SharedPreferences prefs() {
		return App.geti().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
