/*
 * Creates the platform-dependent implementations the rest of the app works against: the Platform,
 * crash logger, system settings, analytics tracker and map controller. Every method returns a new
 * instance, and the factory keeps no state.
 */
package yo.host;

import android.app.Activity;
import android.content.Context;

import lib.android.SystemSettings;
import lib.android.system.platform.Platform;
import lib.android.system.platform.PureAndroidPlatform;
import lib.map.api.MapController;

import rs.lib.mp.AnalyticsTracker;
import rs.lib.mp.CrashLogger;

import yo.host.map.YoGoogleMap;
import yo.host.platform.AndroidPlatform;
import yo.host.system.PlatformSettings;

/**
 * Encapsulates instantiation logic of platform-dependent components.
 */
public final class ComponentFactory {
    public final Platform createPlatform(Context context, String id) {
        // Only the exact id "pure_android" selects PureAndroidPlatform. Any other id, including
        // null, yields AndroidPlatform, because equals is called on the literal.
        if ("pure_android".equals(id)) {
            return new PureAndroidPlatform(context);
        }
        return new AndroidPlatform(context);
    }

    public final CrashLogger createCrashlyticsLogger() {
        return new CrashlyticsLogger();
    }

    public final SystemSettings createSystemSettings() {
        return new PlatformSettings();
    }

    public final AnalyticsTracker createAnalyticsTracker() {
        return new FirebaseAnalyticsTracker();
    }

    public final MapController createMap(Activity activity) {
        return new YoGoogleMap(activity);
    }
}
