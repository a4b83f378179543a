/*
 * Installed through Analytics.setTracker; each method receives the arguments of the matching
 * Analytics call unchanged, and logProperty arrives as setUserProperty.
 */
package rs.lib.mp;

import android.app.Activity;

import java.util.Map;

/**
 * Where Analytics sends its events (the host installs one).
 */
public interface AnalyticsTracker {
	void logEvent(String name, Map<String, String> params);

	void setUserProperty(String key, String value);

	void setCurrentScreen(Activity activity, String screenName);
}
