/*
 * Room DAO that stores LandscapeInfoEntity rows in the landscape table, keyed by landscape_id.
 * Inserts bind all thirteen columns, storing booleans as 0/1 and turning the two orientation
 * snapshots and the server info into text through LandscapeInfoEntityConverter. getAll reverses
 * this for each row, and delete binds only the key. Each write runs in a transaction that commits
 * only if its adapter returns normally. Every method asserts it is not inside a suspending
 * transaction and runs synchronously on the caller's thread.
 */
package yo.lib.model.landscape.cache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LandscapeDao_Impl implements LandscapeDao {
   /**
    * Column names here, the INSERT column list, the bind indices and the getAll lookups must all
    * stay in step. Only portrait_info, landscape_info and server_json may hold NULL.
    */
   public static final String CREATE_LANDSCAPE = "CREATE TABLE IF NOT EXISTS `landscape` (`landscape_id` TEXT NOT NULL, `is_new` INTEGER NOT NULL, `is_notified` INTEGER NOT NULL, `like_status` INTEGER NOT NULL, `is_reload_pending` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `portrait_info` TEXT, `landscape_info` TEXT, `files_expiration_gmt` INTEGER NOT NULL, `trial_days_counter` INTEGER NOT NULL, `is_trial_day_notification_pending` INTEGER NOT NULL, `trial_timestamp` INTEGER NOT NULL, `server_json` TEXT, PRIMARY KEY(`landscape_id`))";
   private final RoomDatabase __db;
   private final EntityDeletionOrUpdateAdapter<LandscapeInfoEntity> __deletionAdapterOfLandscapeInfoEntity;
   private final EntityInsertionAdapter<LandscapeInfoEntity> __insertionAdapterOfLandscapeInfoEntity;

   public LandscapeDao_Impl(RoomDatabase database) {
      this.__db = database;
      // INSERT OR REPLACE means an entity whose landscape_id already exists overwrites the whole
      // row, so every field must be filled, not only the changed ones.
      this.__insertionAdapterOfLandscapeInfoEntity = new EntityInsertionAdapter<LandscapeInfoEntity>(database) {
         public String createQuery() {
            return "INSERT OR REPLACE INTO `landscape` (`landscape_id`,`is_new`,`is_notified`,`like_status`,`is_reload_pending`,`timestamp`,`portrait_info`,`landscape_info`,`files_expiration_gmt`,`trial_days_counter`,`is_trial_day_notification_pending`,`trial_timestamp`,`server_json`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         public void bind(SupportSQLiteStatement statement, LandscapeInfoEntity entity) {
            String landscapeId = entity.landscapeId;
            // landscape_id is NOT NULL, so an entity without an id makes the insert fail with a
            // constraint error.
            if (landscapeId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, landscapeId);
            }

            // SQLite has no boolean type: true is stored as 1 and false as 0, and getAll reads any
            // non-zero value as true.
            statement.bindLong(2, entity.isNew ? 1 : 0);
            statement.bindLong(3, entity.isNotified ? 1 : 0);
            statement.bindLong(4, (long)entity.likeStatus);
            statement.bindLong(5, entity.isReloadPending ? 1 : 0);
            statement.bindLong(6, entity.timestamp);
            // The converter returns null for a snapshot with no transform data, which is stored as
            // SQL NULL.
            String value = LandscapeInfoEntityConverter.stringFromOrientationInfo(entity.portraitOrientationInfo);
            if (value == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, value);
            }

            // The variable value is reused for each text column and is checked again each time
            // before binding.
            value = LandscapeInfoEntityConverter.stringFromOrientationInfo(entity.landscapeOrientationInfo);
            if (value == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, value);
            }

            statement.bindLong(9, entity.filesExpirationGmt);
            statement.bindLong(10, (long)entity.trialDaysCounter);
            statement.bindLong(11, entity.isTrialDayNotificationPending ? 1 : 0);
            statement.bindLong(12, entity.trialTimestamp);
            // Gson writes a null serverInfo as the text null, so this column receives that string
            // rather than SQL NULL.
            value = LandscapeInfoEntityConverter.stringFromServerInfo(entity.serverInfo);
            if (value == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, value);
            }

         }
      };
      // Only the primary key is bound, so the other fields of the entity passed in have no effect
      // on which row is removed.
      this.__deletionAdapterOfLandscapeInfoEntity = new EntityDeletionOrUpdateAdapter<LandscapeInfoEntity>(database) {
         public String createQuery() {
            return "DELETE FROM `landscape` WHERE `landscape_id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, LandscapeInfoEntity entity) {
            String landscapeId = entity.landscapeId;
            if (landscapeId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, landscapeId);
            }

         }
      };
   }

   /**
    * If no row has that id, nothing is deleted. When handle throws, setTransactionSuccessful is
    * skipped and endTransaction rolls the transaction back.
    */
   public void delete(LandscapeInfoEntity entity) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__deletionAdapterOfLandscapeInfoEntity.handle(entity);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   public List<LandscapeInfoEntity> getAll() {
      // Borrows a pooled query object with zero bind arguments; it is returned by release() in the
      // finally block.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM landscape", 0);
      this.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.__db, query, false, null);
      List<LandscapeInfoEntity> result;

      try {
         // Columns are found by name and a missing one throws, so the column order of SELECT *
         // does not matter.
         int landscapeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "landscape_id");
         int isNewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_new");
         int isNotifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_notified");
         int likeStatusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "like_status");
         int isReloadPendingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_reload_pending");
         int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
         int portraitInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "portrait_info");
         int landscapeInfoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "landscape_info");
         int filesExpirationGmtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "files_expiration_gmt");
         int trialDaysCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trial_days_counter");
         int isTrialDayNotificationPendingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_trial_day_notification_pending");
         int trialTimestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "trial_timestamp");
         int serverJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_json");
         // Sizes the list to the row count, so an empty table gives an empty list, never null.
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            // Each row starts from the entity's defaults, and every column then overwrites its
            // field.
            LandscapeInfoEntity entity = new LandscapeInfoEntity();
            entity.landscapeId = cursor.getString(landscapeIdIndex);
            entity.isNew = cursor.getInt(isNewIndex) != 0;
            entity.isNotified = cursor.getInt(isNotifiedIndex) != 0;
            entity.likeStatus = cursor.getInt(likeStatusIndex);
            entity.isReloadPending = cursor.getInt(isReloadPendingIndex) != 0;
            entity.timestamp = cursor.getLong(timestampIndex);
            // NULL or empty text comes back as a new snapshot without parsed transform data, never
            // as null.
            entity.portraitOrientationInfo = LandscapeInfoEntityConverter.orientationInfoFromString(cursor.getString(portraitInfoIndex));
            entity.landscapeOrientationInfo = LandscapeInfoEntityConverter.orientationInfoFromString(cursor.getString(landscapeInfoIndex));
            entity.filesExpirationGmt = cursor.getLong(filesExpirationGmtIndex);
            entity.trialDaysCounter = cursor.getInt(trialDaysCounterIndex);
            entity.isTrialDayNotificationPending = cursor.getInt(isTrialDayNotificationPendingIndex) != 0;
            entity.trialTimestamp = cursor.getLong(trialTimestampIndex);
            entity.serverInfo = LandscapeInfoEntityConverter.serverInfoFromString(cursor.getString(serverJsonIndex));
            result.add(entity);
         }
      } finally {
         // Closes the cursor and releases the query even if a converter throws mid-row.
         cursor.close();
         query.release();
      }

      return result;
   }

   /**
    * All entities are written in one transaction, so either all of them are stored or none are; an
    * empty array commits nothing.
    */
   public void insertAll(LandscapeInfoEntity... entities) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfLandscapeInfoEntity.insert(entities);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
