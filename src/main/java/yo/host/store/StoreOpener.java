/*
 * Sends a VIEW intent for the URL from HostModel.getAppUrl, started from the given activity.
 */
package yo.host.store;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import engine.core.Log2;
import yo.host.settings.HostModel;

/**
 * Opens the app's page in the store, where the full version is bought.
 */
public final class StoreOpener {
	private StoreOpener() {
	}

	/** {@code source} tells where the user came from (1: a locked landscape). */
	public static void open(Activity activity, int source) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HostModel.getAppUrl()));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log2.error("StoreOpener.open(), no store, source=" + source);
		}
	}
}
