/*
 * The request code picks the intent the organizer fragment builds, and the same code comes back
 * with the activity's result.
 */
package yo.host.ui.landscape.organizer2.state;

import android.net.Uri;
import android.os.Bundle;

/**
 * An activity the organizer asks its fragment to start: the request code says which, with its uri and arguments.
 */
public class ActivityRequest {
	public int requestCode;
	public Uri uri;
	public Bundle args;
	public Bundle extras;
}
