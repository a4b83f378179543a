/*
 * Builds the system folder picker intent. Its flags ask for read, write and persistable grants on
 * the tree the user picks, whose URI comes back in the activity result.
 */
package core.android.system.device;

import android.content.Intent;

public final class StorageIntents {
	private StorageIntents() {
	}

	/** Lets the user pick a folder (a document tree) the app may read and write from now on. */
	public static Intent createPermissionIntent() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		return intent;
	}
}
