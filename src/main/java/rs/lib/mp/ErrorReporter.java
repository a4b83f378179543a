/*
 * Routes non-fatal reports to a volatile static CrashLogger, which starts as a private logger that
 * writes everything to the log as text; setValue sends each key to it by the value's type.
 */
package rs.lib.mp;

import engine.core.Log2;

/**
 * Non-fatal errors and the keys that describe them, sent to the installed CrashLogger; until the
 * host installs one, they go to the log.
 */
public final class ErrorReporter {
	public static volatile CrashLogger logger = new LogCrashLogger();

	public static void report(Throwable e) {
		logger.logException(e);
	}

	public static void report(String message, String details) {
		// details is set first, so it is already present when the exception is logged; with the
		// default logger its line comes before the stack trace.
		setValue("details", details);
		report(new IllegalStateException(message));
	}

	public static void setValue(String key, Object value) {
		// Read once, so every setter in this call goes to the same logger. A (short) 3 reaches
		// setInt as 3, and a Character 'c' or a null reaches setString as "c" or "null".
		CrashLogger l = logger;
		if (value instanceof Boolean) {
			l.setBool(key, (Boolean) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			l.setInt(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			l.setLong(key, (Long) value);
		} else if (value instanceof Float) {
			l.setFloat(key, (Float) value);
		} else if (value instanceof Double) {
			l.setDouble(key, (Double) value);
		} else {
			l.setString(key, String.valueOf(value));
		}
	}

	/**
	 * Each typed setter ends in setString, so true stored under "x" logs as x=true.
	 */
	private static final class LogCrashLogger implements CrashLogger {
		private static final String TAG = "ErrorReporter";

		public void log(String s) {
			Log2.log(TAG, s);
		}

		public void logException(Throwable e) {
			Log2.error(TAG, Log2.getStackTrace(e));
		}

		public void setString(String key, String value) {
			Log2.log(TAG, key + "=" + value);
		}

		public void setBool(String key, boolean value) {
			setString(key, String.valueOf(value));
		}

		public void setInt(String key, int value) {
			setString(key, String.valueOf(value));
		}

		public void setLong(String key, long value) {
			setString(key, String.valueOf(value));
		}

		public void setFloat(String key, float value) {
			setString(key, String.valueOf(value));
		}

		public void setDouble(String key, double value) {
			setString(key, String.valueOf(value));
		}
	}
}
