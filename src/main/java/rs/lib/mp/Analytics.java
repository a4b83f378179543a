/*
 * Forwards events, user properties and screens to a tracker held in a volatile static field. Each
 * call reads the field once, so the null check and the call see the same tracker. Only events also
 * go to the debug log; properties and screens are dropped when no tracker is set.
 */
package rs.lib.mp;

import java.util.Map;

import engine.core.Log2;

/**
 * The app's analytics: events and user properties, passed to the installed tracker. With no tracker
 * they are only logged.
 */
public final class Analytics {
	private static volatile AnalyticsTracker tracker;

	public static void setTracker(AnalyticsTracker value) {
		tracker = value;
	}

	public static void logEvent(String name, Map<String, String> params) {
		Log2.debug("Analytics", "event %s %s", name, params);
		AnalyticsTracker t = tracker;
		if (t != null) t.logEvent(name, params);
	}

	public static void logProperty(String key, String value) {
		AnalyticsTracker t = tracker;
		if (t != null) t.setUserProperty(key, value);
	}

	/** Tells the tracker which screen shows now (null when it closed). */
	public static void setCurrentScreen(android.app.Activity activity, String screenName) {
		AnalyticsTracker t = tracker;
		if (t != null) t.setCurrentScreen(activity, screenName);
	}
}
