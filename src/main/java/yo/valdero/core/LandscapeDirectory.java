/*
 * Resolves the app's landscape folders by numeric kind to absolute paths, creating the folder on
 * every lookup, and builds the paths of landscape and thumbnail files inside them. Kinds 1 and 4
 * are in internal file storage under the YoWindow folder, and kind 3 is in the cache dir, which
 * Android may clear. Every accessor goes through getDirectory, so an unknown kind throws there.
 */
package yo.valdero.core;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import yo.host.ui.landscape.LandscapeFolder;
import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * The app's own landscape folders: 1 the user's landscapes, 3 the thumbnails, 4 the imported ones. The user's
 * folders are under YoWindow/, not landscape/, whose other folders LandscapePurger deletes as unused downloads.
 */
public class LandscapeDirectory {
	private final Context context;

	public LandscapeDirectory(Context context) {
		// The application context is kept when there is one, so holding this object does not hold
		// an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The folder of that kind, made when missing. */
	public String getDirectory(int kind) {
		File dir;
		switch (kind) {
			case 1:
				dir = new File(context.getFilesDir(), LandscapeFolder.FolderKind.YOWINDOW.dirName + "/" + LandscapeFolder.FolderKind.MY.dirName);
				break;
			case 3:
				dir = new File(context.getCacheDir(), "landscape_thumbnails");
				break;
			case 4:
				dir = new File(context.getFilesDir(), LandscapeFolder.FolderKind.YOWINDOW.dirName + "/" + LandscapeFolder.FolderKind.IMPORTED.dirName);
				break;
			default:
				// Kind 2 and any other number are rejected.
				throw new IllegalArgumentException("Unknown landscape directory " + kind);
		}
		// Runs on every lookup, so a folder deleted in the meantime is made again.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public String getDirPath(int kind) {
		return getDirectory(kind);
	}

	/** The cached thumbnail of a landscape, named after the last segment of its id. */
	public File getFile(LandscapeInfo info) {
		// Only the last path segment of the id names the file: an id ending in ".../abc" gives
		// abc.thumb_new2 in the thumbnail folder.
		String name = Uri.parse(info.getLandscapeId()).getLastPathSegment();
		return new File(getDirectory(3), name + ".thumb_new2");
	}

	/** A landscape file of that name in the folder of that kind. */
	public File getFile(String name, int kind) {
		return new File(getDirectory(kind), name + ".yla");
	}

	/** Where generated thumbnails are kept. */
	public String getCacheDir() {
		return getDirectory(3);
	}

	public String getPath(int kind) {
		return getDirectory(kind);
	}

	/** The landscape files (.yla) in a folder; none when it is missing. */
	public static java.util.List<File> listLandscapes(File folder) {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".yla"));
		// listFiles returns null for a missing folder or an I/O error, and an empty list is
		// returned then; the suffix match is case-sensitive.
		return files == null ? new java.util.ArrayList<>() : java.util.Arrays.asList(files);
	}
}
