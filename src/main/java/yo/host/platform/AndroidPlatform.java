/*
 * A Platform subclass that only hands the context to its parent.
 */
package yo.host.platform;

import android.content.Context;

import lib.android.system.platform.Platform;

/** Android with the store's services, the app's usual platform. */
public class AndroidPlatform extends Platform {
	public AndroidPlatform(Context context) {
		super(context);
	}
}
