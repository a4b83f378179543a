/*
 * Implements MapController and only keeps the activity it is given on construction.
 */
package yo.host.map;

import android.app.Activity;

import lib.map.api.MapController;

/** The map of the store's map service, in the given activity. */
public class YoGoogleMap implements MapController {
	private final Activity activity;

	public YoGoogleMap(Activity activity) {
		this.activity = activity;
	}
}
