// Stand-in for Fabric, which the registry does not serve: it only remembers that it was started.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	private static volatile boolean initialized;

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * The kits are ignored here, while Fabric's own with sets up each kit it is given.
	 */
	public static void with(Context context, Object... kits) {
		initialized = true;
	}
}
