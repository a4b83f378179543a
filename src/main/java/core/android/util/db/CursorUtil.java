/*
 * getString looks the column up by name on each call and returns null for a column the cursor
 * lacks, so -1 never reaches Cursor.getString.
 */
package core.android.util.db;

import android.database.Cursor;

/**
 * Reads cursor columns by name.
 */
public final class CursorUtil {
	private CursorUtil() {
	}

	/** The column's text in the current row, null when the column is missing. */
	public static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index == -1 ? null : cursor.getString(index);
	}
}
