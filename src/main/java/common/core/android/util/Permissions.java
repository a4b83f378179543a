/*
 * A static forwarder to PermissionChecker.isGranted; the private constructor keeps the class from
 * being instantiated.
 */
package common.core.android.util;

import android.content.Context;

import lib.android.system.permission.PermissionChecker;

/** Whether the app holds a permission. */
public final class Permissions {
	private Permissions() {
	}

	public static boolean isGranted(Context context, String permission) {
		return PermissionChecker.isGranted(context, permission);
	}
}
