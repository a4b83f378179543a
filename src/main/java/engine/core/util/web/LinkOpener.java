/*
 * Builds a view intent for a url and starts it from App's context, so App.init must have run
 * first.
 */
package engine.core.util.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import engine.core.App;
import engine.core.Log2;

/**
 * Opens a url in the app that views it (a browser), from the app's context: call on the main
 * thread. A device with no such app, or a refused start, is logged.
 */
public final class LinkOpener {
	private LinkOpener() {
	}

	public static void open(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required to start an activity from a non-activity context such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			App.getInstance().getContext().startActivity(intent);
		} catch (ActivityNotFoundException | SecurityException ex) {
			Log2.error(ex);
		}
	}
}
