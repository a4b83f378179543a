/*
 * getExternalFilesDir gives null when shared storage isn't available; the fallback means callers
 * never get that null, though both results may then name the same folder.
 */
package platform.android.storage.file;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files on the device.
 */
public class FileLocator {
	/**
	 * The app's folder on external storage, or its internal files folder when there is no external storage.
	 */
	public static File getExternalDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}
}
