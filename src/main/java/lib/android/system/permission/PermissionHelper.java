/*
 * Requests permissions through ActivityCompat and records in a private preferences file that each
 * one was asked for. isPermanentlyDenied combines that record with the live grant state and the
 * rationale flag.
 */
package lib.android.system.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * Permission requests and their state. A permission the app has asked for once, that is not
 * granted and whose rationale the system no longer offers, is permanently denied: the system will
 * not ask again, only the app's settings page can grant it.
 */
public final class PermissionHelper {
	private static final String PREFS = "permissions";

	private PermissionHelper() {
	}

	public static boolean hasPermission(Context context, String permission) {
		return PermissionChecker.isGranted(context, permission);
	}

	/** Asks the system for the permissions, remembering that each was asked for. */
	public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
		SharedPreferences.Editor editor = prefs(activity).edit();
		for (String permission : permissions) {
			// Each permission is recorded under its own name before the request; apply writes the
			// file in the background.
			editor.putBoolean(permission, true);
		}
		editor.apply();
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static boolean isPermanentlyDenied(Activity activity, String permission) {
		// The asked-for record is needed because the rationale flag is also false before the first
		// request; without it, a permission that was never asked for would look permanently
		// denied.
		return prefs(activity).getBoolean(permission, false)
				&& !PermissionChecker.isGranted(activity, permission)
				&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/** Opens the app's page in the system settings. */
	public static Intent createSettingsIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
		// This flag lets the settings page be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
