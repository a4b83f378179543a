/*
 * Tells whether the app holds a permission; the result is true only when
 * ContextCompat.checkSelfPermission returns PERMISSION_GRANTED.
 */
package lib.android.system.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionChecker {
	private PermissionChecker() {
	}

	public static boolean isGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
