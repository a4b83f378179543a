/*
 * Implements LocationInfoDao on a Room database with SQL over the location_id and server_json
 * columns of location_info. Writes run in a transaction, and reads map each row back into a new
 * LocationInfoEntity.
 */
package yo.lib.model.location.database;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class LocationInfoDao_Impl implements LocationInfoDao {
	private final RoomDatabase __db;
	private final EntityInsertionAdapter<LocationInfoEntity> __insertionAdapterOfLocationInfoEntity;

	public LocationInfoDao_Impl(RoomDatabase database) {
		this.__db = database;
		this.__insertionAdapterOfLocationInfoEntity = new EntityInsertionAdapter<LocationInfoEntity>(database) {
			public String createQuery() {
				// With OR REPLACE, a row that clashes with an existing key replaces it, so saving
				// an id again overwrites its JSON.
				return "INSERT OR REPLACE INTO `location_info` (`location_id`,`server_json`) VALUES (?,?)";
			}

			public void bind(SupportSQLiteStatement statement, LocationInfoEntity entity) {
				// Values bind by position, 1 for location_id and 2 for server_json, in the
				// insert's column order; null fields are stored as NULL.
				if (entity.locationId == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, entity.locationId);
				}
				if (entity.serverJson == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, entity.serverJson);
				}
			}
		};
	}

	public void insertAll(LocationInfoEntity... entities) {
		// Room checks that no suspending transaction is in progress before this blocking call.
		this.__db.assertNotSuspendingTransaction();
		// All entities go in one transaction: if one insert throws, endTransaction runs without
		// setTransactionSuccessful and every insert is rolled back.
		this.__db.beginTransaction();
		try {
			this.__insertionAdapterOfLocationInfoEntity.insert(entities);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	public void deleteByIds(List<String> ids) {
		this.__db.assertNotSuspendingTransaction();
		StringBuilder sql = StringUtil.newStringBuilder();
		sql.append("DELETE FROM location_info WHERE location_id IN (");
		// One placeholder per id, so three ids give IN (?,?,?); the ids are then bound in order
		// from index 1.
		StringUtil.appendPlaceholders(sql, ids.size());
		sql.append(")");
		SupportSQLiteStatement statement = this.__db.compileStatement(sql.toString());
		int index = 1;
		for (String id : ids) {
			if (id == null) {
				statement.bindNull(index);
			} else {
				statement.bindString(index, id);
			}
			index++;
		}
		this.__db.beginTransaction();
		try {
			// The delete runs in its own transaction, committed only after it returns.
			statement.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}
	}

	public List<LocationInfoEntity> getAll() {
		RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM location_info", 0);
		this.__db.assertNotSuspendingTransaction();
		Cursor cursor = DBUtil.query(this.__db, query, false, null);
		try {
			// Columns are looked up by name, so the column order of SELECT * does not matter; a
			// missing column throws.
			int locationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "location_id");
			int serverJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_json");
			List<LocationInfoEntity> result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				LocationInfoEntity entity = new LocationInfoEntity();
				entity.locationId = cursor.getString(locationIdIndex);
				entity.serverJson = cursor.getString(serverJsonIndex);
				result.add(entity);
			}
			return result;
		} finally {
			// The cursor is closed and the query is released back to Room even when reading
			// throws.
			cursor.close();
			query.release();
		}
	}
}
