/*
 * Opens the app's single Room database, options.db, on the first request and keeps it for the rest
 * of the process. geti is synchronized, so two threads cannot build two instances. Main-thread
 * queries are allowed, so callers may read options on the UI thread.
 */
package yo.lib.model.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import engine.core.App;
import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.location.database.LocationInfoDao;

/**
 * The app's Room database: the options and the caches beside them. Room finds OptionsDatabase_Impl
 * by name.
 */
public abstract class OptionsDatabase extends RoomDatabase {
	public static final String NAME = "options.db";
	private static OptionsDatabase instance;

	/**
	 * The first call needs App.geti() to provide a context; every later call returns the stored
	 * instance.
	 */
	public static synchronized OptionsDatabase geti() {
		if (instance == null) {
			instance = Room.databaseBuilder(App.geti().getContext(), OptionsDatabase.class, NAME)
					.allowMainThreadQueries()
					.build();
		}
		return instance;
	}

	public abstract OptionsDao optionsDao();

	public abstract LocationInfoDao locationInfoDao();

	public abstract ShowcaseDao showcaseDao();

	public abstract LandscapeDao landscapeDao();
}
