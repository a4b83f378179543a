/*
 * Answers two questions from Android state. Foreground comes from the lifecycle monitor's state
 * field. Download permission comes from the connectivity service's active network, which is read
 * again on every call, so nothing is cached.
 */
package yo.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the app may do now: whether an activity is in front, and whether the network lets
 * downloads through.
 */
public class AppState {
	private final Context context;
	private final ActivityLifecycleMonitor lifecycleMonitor;

	public AppState(Context context, ActivityLifecycleMonitor lifecycleMonitor) {
		this.context = context;
		this.lifecycleMonitor = lifecycleMonitor;
	}

	public boolean isForeground() {
		return lifecycleMonitor.state == ActivityLifecycleMonitor.STATE_FOREGROUND;
	}

	/** Downloads are allowed while the device has a connected network. */
	public boolean isDownloadAllowed() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service answers false, just as a missing or disconnected active
		// network does.
		if (manager == null) return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
