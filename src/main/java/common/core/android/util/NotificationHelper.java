/*
 * Static checks of notification state through the system services, and a way to open this app's
 * notification page in system settings.
 */
package common.core.android.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * The app's notifications as the system has them: allowed at all, a channel not turned off, and
 * the system page where the user turns them on.
 */
public final class NotificationHelper {
	private NotificationHelper() {
	}

	public static boolean areNotificationsEnabled(Context context) {
		// Only the app-wide switch; a single channel can still be off, which isChannelEnabled
		// checks separately.
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/** A channel not made yet is not turned off: it is made at its first notification. */
	public static boolean isChannelEnabled(Context context, String channelId) {
		// getNotificationChannel looks the channel up by id and gives null when no channel with
		// that id has been created.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = manager.getNotificationChannel(channelId);
		// IMPORTANCE_NONE is the importance of a channel the user turned off; any other importance
		// counts as on.
		return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
	}

	public static void openSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		// EXTRA_APP_PACKAGE tells the settings screen which app's page to show: the calling
		// activity's own package.
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		activity.startActivity(intent);
	}
}
