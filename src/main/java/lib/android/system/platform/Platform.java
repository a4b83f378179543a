/*
 * Base for the Android platform objects; it keeps the context it was made with for subclasses.
 */
package lib.android.system.platform;

import android.content.Context;

/**
 * The Android platform the app runs on, made by the Host's ComponentFactory.
 */
public abstract class Platform {
	protected final Context context;

	protected Platform(Context context) {
		this.context = context;
	}
}
