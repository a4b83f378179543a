/*
 * Implements ShowcaseDao by hand over two tables. showcase is keyed by id; showcase_group is keyed
 * by an autoincrement row_id, with group_id unique. OptionsDatabase_Impl runs the two create
 * statements both on creation and on every open. A read takes one showcase row and then the group
 * rows that name it. Writes go through replacing insert adapters, and each call runs in its own
 * transaction.
 */
package yo.lib.model.landscape.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO of the showcase tables. A group row is keyed by the server's group id; groups read back
 * in the order they were last written (rowid).
 */
public final class ShowcaseDao_Impl implements ShowcaseDao {
	/**
	 * The columns map one to one onto ShowcaseEntity; is_first_load holds 1 or 0.
	 */
	public static final String CREATE_SHOWCASE = "CREATE TABLE IF NOT EXISTS `showcase` (`id` INTEGER NOT NULL, `server_json` TEXT, `version_timestamp` TEXT, `group_count` INTEGER NOT NULL, `version_check_timestamp` INTEGER NOT NULL, `is_first_load` INTEGER NOT NULL, PRIMARY KEY(`id`))";
	/**
	 * The UNIQUE on group_id is what makes OR REPLACE delete a group's old row. AUTOINCREMENT
	 * keeps SQLite from reusing a row_id, even after the highest row was deleted, so each new
	 * row_id is greater than any before it.
	 */
	public static final String CREATE_GROUP = "CREATE TABLE IF NOT EXISTS `showcase_group` (`row_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_id` INTEGER NOT NULL UNIQUE, `showcase_id` INTEGER NOT NULL, `server_json` TEXT, `timestamp` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_notified` INTEGER NOT NULL)";

	private final RoomDatabase __db;
	private final EntityInsertionAdapter<ShowcaseEntity> __insertionAdapterOfShowcaseEntity;
	private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

	public ShowcaseDao_Impl(RoomDatabase database) {
		this.__db = database;
		this.__insertionAdapterOfShowcaseEntity = new EntityInsertionAdapter<ShowcaseEntity>(database) {
			public String createQuery() {
				// OR REPLACE on the id key lets update write over the stored showcase row instead
				// of failing.
				return "INSERT OR REPLACE INTO `showcase` (`id`,`server_json`,`version_timestamp`,`group_count`,`version_check_timestamp`,`is_first_load`) VALUES (?,?,?,?,?,?)";
			}

			public void bind(SupportSQLiteStatement statement, ShowcaseEntity entity) {
				statement.bindLong(1, entity.id);
				bindString(statement, 2, entity.serverJson);
				bindString(statement, 3, entity.versionTimestamp);
				statement.bindLong(4, entity.groupCount);
				statement.bindLong(5, entity.versionCheckTimestamp);
				// Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
				statement.bindLong(6, entity.isFirstLoad ? 1 : 0);
			}
		};
		// REPLACE drops the old row of the group, so the new one goes to the end of the order.
		this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(database) {
			public String createQuery() {
				// row_id is left out so that SQLite assigns the next one.
				return "INSERT OR REPLACE INTO `showcase_group` (`group_id`,`showcase_id`,`server_json`,`timestamp`,`is_new`,`is_notified`) VALUES (?,?,?,?,?,?)";
			}

			public void bind(SupportSQLiteStatement statement, GroupEntity entity) {
				statement.bindLong(1, entity.groupId);
				statement.bindLong(2, entity.showcaseId);
				bindString(statement, 3, entity.serverJson);
				statement.bindLong(4, entity.localInfo.timestamp);
				statement.bindLong(5, entity.localInfo.isNew ? 1 : 0);
				statement.bindLong(6, entity.localInfo.isNotified ? 1 : 0);
			}
		};
	}

	/**
	 * A null text is bound as SQL NULL, because Android's bindString rejects null.
	 */
	private static void bindString(SupportSQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	public Showcase getShowcaseWithGroups() {
		this.__db.assertNotSuspendingTransaction();
		ShowcaseEntity entity = null;
		// There is no ORDER BY, so if more than one showcase row exists, whichever row SQLite
		// returns first is used.
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM showcase LIMIT 1", 0);
		Cursor cursor = DBUtil.query(this.__db, query, false, null);
		try {
			if (cursor.moveToFirst()) {
				entity = new ShowcaseEntity();
				entity.id = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
				entity.serverJson = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "server_json"));
				entity.versionTimestamp = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "version_timestamp"));
				entity.groupCount = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "group_count"));
				entity.versionCheckTimestamp = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "version_check_timestamp"));
				entity.isFirstLoad = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "is_first_load")) != 0;
			}
		} finally {
			cursor.close();
			query.release();
		}
		// Without a showcase row, no groups are read and the result is null.
		if (entity == null) {
			return null;
		}
		Showcase showcase = new Showcase();
		showcase.entity = entity;
		// Only groups whose showcase_id matches the row just read are returned; rows of any other
		// showcase are ignored.
		query = RoomSQLiteQuery.acquire("SELECT * FROM showcase_group WHERE showcase_id = ? ORDER BY row_id", 1);
		query.bindLong(1, entity.id);
		cursor = DBUtil.query(this.__db, query, false, null);
		try {
			// The column indexes are looked up once, before the loop, instead of for every row;
			// with no rows, groups stays an empty list.
			int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
			int showcaseIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "showcase_id");
			int serverJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_json");
			int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
			int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
			int isNotifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_notified");
			while (cursor.moveToNext()) {
				GroupEntity group = new GroupEntity();
				group.groupId = cursor.getLong(groupIdIndex);
				group.showcaseId = cursor.getLong(showcaseIdIndex);
				// serverInfo is left null here, because only the JSON text is read.
				group.serverJson = cursor.getString(serverJsonIndex);
				group.localInfo.timestamp = cursor.getLong(timestampIndex);
				group.localInfo.isNew = cursor.getInt(isNewIndex) != 0;
				group.localInfo.isNotified = cursor.getInt(isNotifiedIndex) != 0;
				showcase.groups.add(group);
			}
		} finally {
			cursor.close();
			query.release();
		}
		return showcase;
	}

	public void update(ShowcaseEntity entity) {
		this.__db.assertNotSuspendingTransaction();
		// If the insert throws, the transaction rolls back and the table stays as it was; the
		// group update below works the same way.
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfShowcaseEntity.insert(entity);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	public void update(GroupEntity entity) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfGroupEntity.insert(entity);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}
}
