/*
 * Supplies the FirebaseAnalytics instance for the App context as a zero-argument Kotlin function,
 * so that the shared INSTANCE can be handed to LazyKt.lazy.
 */
package yo.host;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import engine.core.App;

final class FirebaseAnalyticsProvider extends Lambda<FirebaseAnalytics> implements Function0<FirebaseAnalytics> {
    public static final FirebaseAnalyticsProvider INSTANCE = new FirebaseAnalyticsProvider();

    FirebaseAnalyticsProvider() {
        super(0);
    }

    @Override
    public final FirebaseAnalytics invoke() {
        App app = App.getInstance();
        return FirebaseAnalytics.getInstance(app.getContext());
    }
}
