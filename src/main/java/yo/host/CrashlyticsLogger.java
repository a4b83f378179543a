/*
 * Forwards crash log messages, exceptions and typed custom keys to Crashlytics through the
 * CrashLogger interface. Every method first calls ensureInitialized, so the first call from any of
 * them starts Fabric with Crashlytics on the App context, unless Fabric is already running. Later
 * calls go straight to Crashlytics.
 */
package yo.host;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import engine.core.App;

import rs.lib.mp.CrashLogger;

public final class CrashlyticsLogger implements CrashLogger {
    /**
     * Set by the first ensureInitialized, so later calls skip the Fabric check entirely.
     */
    private boolean initialized;

    @Override
    public void log(String s) {
        ensureInitialized();
        Crashlytics.log(s);
    }

    @Override
    public void logException(Throwable e) {
        ensureInitialized();
        Crashlytics.logException(e);
    }

    @Override
    public void setString(String key, String value) {
        ensureInitialized();
        Crashlytics.setString(key, value);
    }

    @Override
    public void setBool(String key, boolean value) {
        ensureInitialized();
        Crashlytics.setBool(key, value);
    }

    @Override
    public void setInt(String key, int value) {
        ensureInitialized();
        Crashlytics.setInt(key, value);
    }

    @Override
    public void setLong(String key, long value) {
        ensureInitialized();
        Crashlytics.setLong(key, value);
    }

    @Override
    public void setFloat(String key, float value) {
        ensureInitialized();
        Crashlytics.setFloat(key, value);
    }

    @Override
    public void setDouble(String key, double value) {
        ensureInitialized();
        Crashlytics.setDouble(key, value);
    }

    /**
     * Fabric.isInitialized is checked before Fabric.with so an existing Fabric setup is not
     * started again; the first call needs App.getInstance to be available.
     */
    private final void ensureInitialized() {
        if (!initialized) {
            if (!Fabric.isInitialized()) {
                App app = App.getInstance();
                Fabric.with(app.getContext(), new Crashlytics());
            }

            initialized = true;
        }
    }
}
