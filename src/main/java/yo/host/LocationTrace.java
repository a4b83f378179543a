/*
 * Each call logs one info line, tagged LocationTrace: the location id, a colon, then the event
 * text.
 */
package yo.host;

import engine.core.Log2;

/**
 * What happens to each location's info (downloads, digest changes), written to the log for
 * debugging.
 */
public class LocationTrace {
	private static final String LOG_TAG = "LocationTrace";

	public void log(String locationId, String event) {
		Log2.info(LOG_TAG, "%s: %s", locationId, event);
	}
}
