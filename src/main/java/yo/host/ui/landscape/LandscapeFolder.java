/*
 * Manages one document tree the user picked, kept under a fixed key in the landscape options.
 * setUri takes lasting read and write access and then stores the Uri; hasPermission checks that
 * this access still stands. getDir opens the tree with DocumentFile and finds or creates a
 * sub-folder for each FolderKind. Several public methods simply pass through to these.
 */
package yo.host.ui.landscape;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import engine.core.App;
import yo.host.settings.options.LandscapeOptions;

/**
 * The folder the user granted for the landscapes (a document tree), kept in the landscape options
 * with the app's lasting read and write access to it.
 */
public class LandscapeFolder {
	private static final String URI_KEY = "storageYoWindowFolder";
	/**
	 * Both flags are taken when granting, and later both must still be present for hasPermission
	 * to give true.
	 */
	private static final int ACCESS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

	private static ContentResolver resolver() {
		return App.geti().getContext().getContentResolver();
	}

	/** Keeps the access granted to a picked folder past restarts, and the folder. */
	public void setUri(Uri uri) {
		// The grant is taken before the Uri is saved, so a Uri that cannot be persisted throws
		// SecurityException and is never stored.
		resolver().takePersistableUriPermission(uri, ACCESS);
		LandscapeOptions.setUri(URI_KEY, uri);
	}

	/** Whether the app still may read and write the folder it keeps. */
	public boolean hasPermission() {
		Uri uri = LandscapeOptions.getUri(URI_KEY);
		if (uri == null) return false;
		for (UriPermission permission : resolver().getPersistedUriPermissions()) {
			// Only an exact Uri match with both read and write counts; a read-only grant, or a
			// grant on another tree, gives false.
			if (uri.equals(permission.getUri()) && permission.isReadPermission() && permission.isWritePermission()) return true;
		}
		return false;
	}

	/** The landscape folders: the YoWindow root, the user's own landscapes and the imported ones. */
	public enum FolderKind {
		YOWINDOW("YoWindow", "yowindow"),
		MY("my", "author"),
		IMPORTED("imported", "recent");

		public final String dirName;
		public final String key;

		FolderKind(String dirName, String key) {
			this.dirName = dirName;
			this.key = key;
		}
	}

	/** Finds a folder kind by its key or its folder name. */
	public static class FolderNames {
		/**
		 * Null for an unknown key; for example "author" gives MY.
		 */
		public static FolderKind resolve(String key) {
			for (FolderKind kind : FolderKind.values()) {
				if (kind.key.equals(key)) return kind;
			}
			return null;
		}

		/**
		 * Compares exactly, case included: "my" gives MY, while "My" gives null.
		 */
		public static FolderKind fromDirName(String dirName) {
			for (FolderKind kind : FolderKind.values()) {
				if (kind.dirName.equals(dirName)) return kind;
			}
			return null;
		}
	}

	/** Whether the landscapes are kept in the granted folder (the storage access framework) rather than the app's files. */
	public boolean isFolderAccessEnabled() {
		// Read from the global Config on every call, so nothing here can change it.
		return engine.core.Config.useStorageAccessFramework;
	}

	public boolean hasStorageAccess() {
		return hasPermission();
	}

	/** The granted folder may be read and written. */
	public boolean isReady() {
		return isFolderAccessEnabled() && hasPermission();
	}

	public void setFolderUri(Uri uri) {
		setUri(uri);
	}

	/** The folder of that kind inside the granted folder (YOWINDOW is the granted folder), made when missing; null without access. */
	public androidx.documentfile.provider.DocumentFile getDir(FolderKind kind) {
		Uri uri = LandscapeOptions.getUri(URI_KEY);
		// A missing Uri and a revoked grant both stop here, before the tree is opened.
		if (uri == null || !hasPermission()) return null;
		androidx.documentfile.provider.DocumentFile root = androidx.documentfile.provider.DocumentFile.fromTreeUri(App.geti().getContext(), uri);
		if (root == null || kind == FolderKind.YOWINDOW) return root;
		androidx.documentfile.provider.DocumentFile dir = root.findFile(kind.dirName);
		// findFile runs first, so an existing folder is reused; createDirectory's result may be
		// null.
		return dir != null ? dir : root.createDirectory(kind.dirName);
	}

	public androidx.documentfile.provider.DocumentFile getDocument(FolderKind kind) {
		return getDir(kind);
	}

	/** Whether the landscape id names a file in the folder of that kind. */
	public boolean containsPath(String landscapeId, FolderKind kind) {
		androidx.documentfile.provider.DocumentFile dir = getDir(kind);
		// A prefix test on the Uri string: an id counts only when it begins with the folder's full
		// Uri. A null folder gives false.
		return dir != null && landscapeId.startsWith(dir.getUri().toString());
	}
}
