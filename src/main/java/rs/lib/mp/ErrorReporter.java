package rs.lib.mp;

import engine.core.Log2;

/**
 * Non-fatal errors and the keys that describe them, sent to the log and to the installed CrashLogger.
 */
public final class ErrorReporter {
	private static volatile CrashLogger crashLogger;

	public static void setCrashLogger(CrashLogger logger) {
		crashLogger = logger;
	}

	public static void report(Throwable e) {
		Log2.error("ErrorReporter", e.toString());
		CrashLogger logger = crashLogger;
		if (logger != null) logger.logException(e);
	}

	public static void report(String message, String details) {
		setValue("details", details);
		report(new IllegalStateException(message));
	}

	public static void setValue(String key, Object value) {
		CrashLogger logger = crashLogger;
		if (logger == null) return;
		if (value instanceof Boolean) {
			logger.setBool(key, (Boolean) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			logger.setInt(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			logger.setLong(key, (Long) value);
		} else if (value instanceof Float) {
			logger.setFloat(key, (Float) value);
		} else if (value instanceof Double) {
			logger.setDouble(key, (Double) value);
		} else {
			logger.setString(key, String.valueOf(value));
		}
	}
}
