/*
 * Implements OptionsDatabase for Room by building the open helper, the invalidation tracker and
 * the DAOs, each made on first use. The delegate creates all five tables on a fresh database. On
 * every open it also runs the create statements for the showcase, group and landscape tables, and
 * IF NOT EXISTS makes that harmless when they already exist. Each DAO accessor builds its
 * implementation once per database instance and then keeps returning it.
 */
package yo.lib.model.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import yo.lib.model.landscape.cache.LandscapeDao;
import yo.lib.model.landscape.cache.LandscapeDao_Impl;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseDao_Impl;
import yo.lib.model.location.database.LocationInfoDao;
import yo.lib.model.location.database.LocationInfoDao_Impl;

public final class OptionsDatabase_Impl extends OptionsDatabase {
	private volatile OptionsDao _optionsDao;
	private volatile LocationInfoDao _locationInfoDao;
	private volatile ShowcaseDao _showcaseDao;
	private volatile LandscapeDao _landscapeDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// 1 is the schema version the delegate reports to RoomOpenHelper.
		RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS `options` (`id` INTEGER NOT NULL, `json` TEXT, PRIMARY KEY(`id`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS `location_info` (`location_id` TEXT NOT NULL, `server_json` TEXT, PRIMARY KEY(`location_id`))");
				db.execSQL(ShowcaseDao_Impl.CREATE_SHOWCASE);
				db.execSQL(ShowcaseDao_Impl.CREATE_GROUP);
				db.execSQL(LandscapeDao_Impl.CREATE_LANDSCAPE);
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS `options`");
				db.execSQL("DROP TABLE IF EXISTS `location_info`");
				db.execSQL("DROP TABLE IF EXISTS `showcase`");
				db.execSQL("DROP TABLE IF EXISTS `showcase_group`");
				db.execSQL("DROP TABLE IF EXISTS `landscape`");
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase db) {
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				mDatabase = db;
				// The showcase and landscape tables came after version 1: a database made before has them added here.
				db.execSQL(ShowcaseDao_Impl.CREATE_SHOWCASE);
				db.execSQL(ShowcaseDao_Impl.CREATE_GROUP);
				db.execSQL(LandscapeDao_Impl.CREATE_LANDSCAPE);
				internalInitInvalidationTracker(db);
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// The schema check always passes, so an existing database opens with whatever
				// columns its tables already have.
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		};
		SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(new RoomOpenHelper(configuration, delegate, "options-1"))
				.build();
		// The helper factory comes from the configuration, so it is the SQLite implementation the
		// Room builder chose.
		return configuration.sqliteOpenHelperFactory.create(config);
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// All five tables are registered with the tracker, and the two empty maps mean there are
		// no shadow tables or views.
		return new InvalidationTracker(this, new HashMap<String, String>(), new HashMap<String, java.util.Set<String>>(), "options", "location_info", "showcase", "showcase_group", "landscape");
	}

	@Override
	public void clearAllTables() {
		// Unlike the DAO queries, which the builder allows on the main thread, this method refuses
		// to run there.
		assertNotMainThread();
		SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
		try {
			// The five deletes commit together or not at all, because a failure skips
			// setTransactionSuccessful.
			beginTransaction();
			db.execSQL("DELETE FROM `options`");
			db.execSQL("DELETE FROM `location_info`");
			db.execSQL("DELETE FROM `showcase`");
			db.execSQL("DELETE FROM `showcase_group`");
			db.execSQL("DELETE FROM `landscape`");
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	@Override
	public OptionsDao optionsDao() {
		// This is a double-checked lock: the volatile read skips the lock once the DAO exists, and
		// the repeated check inside the lock makes two racing threads share one instance; the
		// three accessors below work the same way.
		if (_optionsDao != null) {
			return _optionsDao;
		}
		synchronized (this) {
			if (_optionsDao == null) {
				_optionsDao = new OptionsDao_Impl(this);
			}
			return _optionsDao;
		}
	}

	@Override
	public LocationInfoDao locationInfoDao() {
		if (_locationInfoDao != null) {
			return _locationInfoDao;
		}
		synchronized (this) {
			if (_locationInfoDao == null) {
				_locationInfoDao = new LocationInfoDao_Impl(this);
			}
			return _locationInfoDao;
		}
	}

	@Override
	public ShowcaseDao showcaseDao() {
		if (_showcaseDao != null) {
			return _showcaseDao;
		}
		synchronized (this) {
			if (_showcaseDao == null) {
				_showcaseDao = new ShowcaseDao_Impl(this);
			}
			return _showcaseDao;
		}
	}

	@Override
	public LandscapeDao landscapeDao() {
		if (_landscapeDao != null) {
			return _landscapeDao;
		}
		synchronized (this) {
			if (_landscapeDao == null) {
				_landscapeDao = new LandscapeDao_Impl(this);
			}
			return _landscapeDao;
		}
	}
}
