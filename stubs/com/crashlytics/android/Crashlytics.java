// Stand-in for Crashlytics, which the registry does not serve: it takes the calls and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
	public static void log(String message) {
	}

	public static void logException(Throwable e) {
	}

	/**
	 * Keys are not kept either, while Crashlytics attaches the custom keys it is given to later
	 * crash reports.
	 */
	public static void setString(String key, String value) {
	}

	public static void setBool(String key, boolean value) {
	}

	public static void setInt(String key, int value) {
	}

	public static void setLong(String key, long value) {
	}

	public static void setFloat(String key, float value) {
	}

	public static void setDouble(String key, double value) {
	}
}
