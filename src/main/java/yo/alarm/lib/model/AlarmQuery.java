/*
 * query projects only the _id column, walks the cursor and collects each id into a list; an empty
 * or absent result gives an empty list.
 */
package yo.alarm.lib.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the alarm clock's alarms from its content provider (the app's alarm library, authority
 * "yo.app.alarms"): the ids of the rows the selection picks. Without the provider there are none.
 */
public final class AlarmQuery {
	public static final Uri CONTENT_URI = Uri.parse("content://yo.app.alarms/alarms");

	private AlarmQuery() {
	}

	public static List<Long> query(ContentResolver resolver, String selection, String[] selectionArgs, String sortOrder) {
		ArrayList<Long> ids = new ArrayList<>();
		try (Cursor cursor = resolver.query(CONTENT_URI, new String[] {"_id"}, selection, selectionArgs, sortOrder)) {
			// ContentResolver returns null when no provider answers; try-with-resources skips
			// closing a null cursor, so returning here works.
			if (cursor == null) return ids;
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
		}
		return ids;
	}
}
