/*
 * Makes uniquely named files through File.createTempFile, preferring the app's external pictures
 * folder.
 */
package common.io.file;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Makes files in the app's folders.
 */
public final class FileUtils {
	private FileUtils() {
	}

	/** A new empty file of that name in the app's pictures folder, null when it can't be made. */
	public static File createFile(Context context, String name, String extension) {
		File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir gives null when external storage is not available; the app's
		// internal files folder is used instead.
		if (dir == null) dir = context.getFilesDir();
		try {
			// Random digits go between name and extension, which is appended as given: "photo"
			// with ".jpg" gives photo1234.jpg. The name needs at least three characters, or
			// createTempFile throws IllegalArgumentException, which is not caught here.
			return File.createTempFile(name, extension, dir);
		} catch (IOException e) {
			return null;
		}
	}
}
