/*
 * Opens an address in whatever app handles ACTION_VIEW for it. The work is posted to the app's UI
 * handler, so a caller on any thread can use it.
 */
package app.render.util.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import engine.core.App;
import engine.core.Log2;

/**
 * Opens a web address in the browser, from any thread.
 */
public final class UrlOpener {
	private UrlOpener() {
	}

	public static void open(String url) {
		App app = App.getInstance();
		app.getUiHandler().post(() -> {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The new-task flag is needed because the start comes from the app context, not from
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				app.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log2.error("UrlOpener, no browser for " + url);
			}
		});
	}
}
