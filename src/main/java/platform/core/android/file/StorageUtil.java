/*
 * Callers never see the null getExternalCacheDir yields without mounted storage; they get the
 * internal cache folder instead.
 */
package platform.core.android.file;

import java.io.File;

import android.content.Context;

/**
 * Where the app may keep files.
 */
public final class StorageUtil {
	private StorageUtil() {
	}

	/** The external cache folder when it is mounted, else the internal one. */
	public static File getCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
