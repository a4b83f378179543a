/*
 * ErrorReporter.setValue picks the typed setter from the value's boxed class and sends every other
 * value, null included, to setString.
 */
package rs.lib.mp;

/**
 * Where ErrorReporter sends its keys and non-fatal exceptions (the host installs one).
 */
public interface CrashLogger {
	void log(String s);

	void logException(Throwable e);

	void setString(String key, String value);

	void setBool(String key, boolean value);

	void setInt(String key, int value);

	void setLong(String key, long value);

	void setFloat(String key, float value);

	void setDouble(String key, double value);
}
