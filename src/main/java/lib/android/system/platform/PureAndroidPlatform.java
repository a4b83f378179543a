/*
 * A Platform that adds nothing to the base and only passes the context on.
 */
package lib.android.system.platform;

import android.content.Context;

/** Android alone, without the store's services. */
public class PureAndroidPlatform extends Platform {
	public PureAndroidPlatform(Context context) {
		super(context);
	}
}
