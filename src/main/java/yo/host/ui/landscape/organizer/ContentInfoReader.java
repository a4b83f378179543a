/*
 * Classifies a document reached through a content URI as a landscape package or an image. readInfo
 * queries the content resolver once and reads the display name and mime type from the first row,
 * setting the flags from the name's extension and then from the mime type. readInfoSafe wraps it
 * so that permission and argument failures give a null result instead of propagating.
 */
package yo.host.ui.landscape.organizer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import engine.core.Log2;
import core.android.util.db.CursorUtil;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.file.MimeTypes;

import yo.host.settings.options.LandscapeOptions;

public class ContentInfoReader {

	// Returns null if the file name has an unsupported extension and the mime type does not help
	private static FileInfo readInfo(Context context, Uri uri) {
		// A null cursor or an empty result is not treated as unsupported: the method then returns
		// a FileInfo with an empty name and both flags false.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		FileInfo info = new FileInfo();
		boolean result = true;
		String name = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = CursorUtil.getString(cursor, OpenableColumns.DISPLAY_NAME);
				String mimeType = CursorUtil.getString(cursor, "mime_type");
				result = true;
				// An empty display name skips the extension check, so the result stays true.
				if (!TextUtils.isEmpty(name)) {
					String nameLc = name.toLowerCase();
					if (nameLc.endsWith(".yla")) {
						result = true;
						info.isLandscape = true;
					} else if (nameLc.endsWith(".jpeg") || nameLc.endsWith(".jpg") || nameLc.endsWith(".png")) {
						result = true;
						info.isImage = true;
					} else {
						result = false;
					}
				}
				// The mime type is checked after the extension and can accept a rejected name
				// again, e.g. "scene.bin" with an image mime type gives isImage true.
				if ("application/yowindow".equals(mimeType)) {
					result = true;
					info.isLandscape = true;
				}
				if (MimeTypes.isImage(mimeType)) {
					info.isImage = true;
					result = true;
				}
			}
			cursor.close();
		}
		if (!result) {
			return null;
		}
		info.name = name;
		return info;
	}

	public static FileInfo readInfoSafe(Context context, Uri uri) {
		try {
			return readInfo(context, uri);
		} catch (SecurityException e) {
			Log2.log("getInfoSafe " + uri);
			Log2.error(e);
			return null;
		} catch (IllegalArgumentException e) {
			// Below API 29 the exception goes to the caller; from 29 on it is reported with the
			// stored folder URI (an empty string when unset) and the document URI, and null is
			// returned.
			if (Build.VERSION.SDK_INT < 29) {
				throw e;
			}
			Uri storageUri = LandscapeOptions.getUri("storageYoWindowFolder");
			ErrorReporter.setValue("storageYoWindowFolder", storageUri == null ? "" : storageUri.toString());
			ErrorReporter.setValue("documentUri", uri.toString());
			ErrorReporter.report(e);
			return null;
		}
	}

	public static class FileInfo {
		public String name;
		public boolean isLandscape;
		public boolean isImage;
	}
}
