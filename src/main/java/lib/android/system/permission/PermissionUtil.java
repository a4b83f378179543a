/*
 * Tells whether the app holds a permission by passing the check on to PermissionChecker.isGranted.
 */
package lib.android.system.permission;

import android.content.Context;

/**
 * Whether the app holds a permission.
 */
public final class PermissionUtil {
	private PermissionUtil() {
	}

	public static boolean isGranted(Context context, String permission) {
		return PermissionChecker.isGranted(context, permission);
	}
}
