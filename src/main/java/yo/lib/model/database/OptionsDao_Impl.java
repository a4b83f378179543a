/*
 * Room implementation of OptionsDao over the options table. get runs a bound select and maps the
 * first row at most. insert runs the adapter's replacing insert inside a transaction of its own.
 */
package yo.lib.model.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class OptionsDao_Impl implements OptionsDao {
	private final RoomDatabase __db;
	private final EntityInsertionAdapter<OptionsEntity> __insertionAdapterOfOptionsEntity;

	public OptionsDao_Impl(RoomDatabase database) {
		this.__db = database;
		this.__insertionAdapterOfOptionsEntity = new EntityInsertionAdapter<OptionsEntity>(database) {
			public String createQuery() {
				// Because of OR REPLACE, inserting an id that already exists overwrites its json
				// instead of failing.
				return "INSERT OR REPLACE INTO `options` (`id`,`json`) VALUES (?,?)";
			}

			public void bind(SupportSQLiteStatement statement, OptionsEntity entity) {
				statement.bindLong(1, entity.id);
				// A null json is stored as SQL NULL and comes back as null from get.
				if (entity.json == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.json);
				}
			}
		};
	}

	public OptionsEntity get(int id) {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM options WHERE id = ?", 1);
		query.bindLong(1, id);
		this.__db.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(this.__db, query, false, null);
		try {
			// When no row has the id, the result is null, not an empty entity.
			if (!cursor.moveToFirst()) {
				return null;
			}
			OptionsEntity entity = new OptionsEntity();
			entity.id = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
			entity.json = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "json"));
			return entity;
		} finally {
			// The cursor is closed and the pooled query released on every path, including an early
			// return or a throw.
			cursor.close();
			query.release();
		}
	}

	public void insert(OptionsEntity entity) {
		this.__db.assertNotSuspendingTransaction();
		// If the insert throws, setTransactionSuccessful is skipped, and endTransaction then rolls
		// the write back.
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfOptionsEntity.insert(entity);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}
}
