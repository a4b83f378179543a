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
	private static final int ACCESS = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

	private static ContentResolver resolver() {
		return App.geti().getContext().getContentResolver();
	}

	/** Keeps the access granted to a picked folder past restarts, and the folder. */
	public void setUri(Uri uri) {
		resolver().takePersistableUriPermission(uri, ACCESS);
		LandscapeOptions.setUri(URI_KEY, uri);
	}

	/** Whether the app still may read and write the folder it keeps. */
	public boolean hasPermission() {
		Uri uri = LandscapeOptions.getUri(URI_KEY);
		if (uri == null) return false;
		for (UriPermission permission : resolver().getPersistedUriPermissions()) {
			if (uri.equals(permission.getUri()) && permission.isReadPermission() && permission.isWritePermission()) return true;
		}
		return false;
	}
}
