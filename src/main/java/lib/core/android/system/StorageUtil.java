/*
 * Gives the storage permission name and a document uri for the app's default folder under the
 * Documents directory of the primary volume.
 */
package lib.core.android.system;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * The storage permission and the app's default folder on the shared storage.
 */
public final class StorageUtil {
	private StorageUtil() {
	}

	public static String getStoragePermission() {
		return Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}

	/** The YoWindow folder at the root of the primary volume, as a document uri names it. */
	public static Uri getDefaultFolderUri(Context context) {
		// The uri is only assembled as text; the folder is neither created nor looked up here.
		return Uri.parse("content://com.android.externalstorage.documents/root/primary:" + Environment.DIRECTORY_DOCUMENTS + "/YoWindow");
	}
}
