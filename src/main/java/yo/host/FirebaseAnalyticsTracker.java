/*
 * Implements AnalyticsTracker on top of FirebaseAnalytics. The instance is obtained lazily, so it
 * is created on the first logged event, user property or screen, not when the tracker is
 * constructed.
 */
package yo.host;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

import rs.lib.mp.AnalyticsTracker;

public final class FirebaseAnalyticsTracker implements AnalyticsTracker {
    /**
     * Filled by FirebaseAnalyticsProvider on the first getValue. The default LazyKt.lazy mode is
     * synchronized, so concurrent first calls share one instance.
     */
    private final Lazy analyticsLazy = LazyKt.lazy(FirebaseAnalyticsProvider.INSTANCE);

    @Override
    public void logEvent(String name, Map<String, String> params) {
        Bundle bundle;

        // Each map entry is copied into the Bundle as a string. A null map logs the event with a
        // null Bundle rather than an empty one.
        if (params != null) {
            bundle = new Bundle();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
        } else {
            bundle = null;
        }

        getAnalytics().logEvent(name, bundle);
    }

    @Override
    public void setUserProperty(String key, String value) {
        getAnalytics().setUserProperty(key, value);
    }

    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
        // Passing null as the screen class leaves the class override unset.
        getAnalytics().setCurrentScreen(activity, screenName, null);
    }

    private final FirebaseAnalytics getAnalytics() {
        return (FirebaseAnalytics) analyticsLazy.getValue();
    }
}
