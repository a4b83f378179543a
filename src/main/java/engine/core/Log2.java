package engine.core;

import android.util.Log;

public final class Log2 {
	private static final String TAG = "yo";

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}
}
