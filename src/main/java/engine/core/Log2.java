/*
 * A logging front end for Android's Log. Every level and alias funnels into write, which prints
 * the line and appends it to a bounded in-memory history. The severe and exception calls also pass
 * the problem to ErrorReporter after logging it. Formatting goes through format, which never
 * throws on a bad pattern. The many overloads differ only in level, tag, and whether their
 * arguments are formatted.
 */
package engine.core;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import rs.lib.mp.ErrorReporter;

public final class Log2 {
	/**
	 * The tag used by the overloads that take no tag.
	 */
	private static final String TAG = "yo";
	/**
	 * The character cap on history; trimming keeps half of it.
	 */
	private static final int HISTORY_LIMIT = 16 * 1024;

	/**
	 * The latest log lines, oldest first, for error messages.
	 */
	public static final StringBuilder history = new StringBuilder();

	public static void log(String message) {
		write(Log.INFO, TAG, message);
	}

	public static void log(String tag, String message) {
		write(Log.INFO, tag, message);
	}

	public static void logf(String tag, String format, Object... args) {
		write(Log.INFO, tag, format(format, args));
	}

	public static void logFormat(String tag, String format, Object... args) {
		logf(tag, format, args);
	}

	public static void info(String message) {
		write(Log.INFO, TAG, message);
	}

	public static void info(String tag, String format, Object... args) {
		logf(tag, format, args);
	}

	public static void infof(String tag, String format, Object... args) {
		logf(tag, format, args);
	}

	public static void i(String tag, String message) {
		write(Log.INFO, tag, message);
	}

	public static void debug(String message) {
		write(Log.DEBUG, TAG, message);
	}

	public static void debug(String tag, String format, Object... args) {
		write(Log.DEBUG, tag, format(format, args));
	}

	public static void debugf(String tag, String format, Object... args) {
		debug(tag, format, args);
	}

	public static void d(String tag, String format, Object... args) {
		debug(tag, format, args);
	}

	public static void logDebug(String message) {
		debug(message);
	}

	public static void verbose(String tag, String format, Object... args) {
		write(Log.VERBOSE, tag, format(format, args));
	}

	public static void warn(String message) {
		write(Log.WARN, TAG, message);
	}

	public static void warn(String tag, String format, Object... args) {
		write(Log.WARN, tag, format(format, args));
	}

	public static void warning(String message) {
		warn(message);
	}

	public static void warning(String message, Object details) {
		warn(message + ", " + details);
	}

	public static void logWarning(String message) {
		warn(message);
	}

	public static void error(String message) {
		write(Log.ERROR, TAG, message);
	}

	public static void error(String tag, String message) {
		write(Log.ERROR, tag, message);
	}

	public static void error(Throwable e) {
		error(getStackTrace(e));
	}

	public static void error(String message, Throwable e) {
		error(message + "\n" + getStackTrace(e));
	}

	public static void e(String message) {
		error(message);
	}

	public static void logError(String message) {
		error(message);
	}

	public static void logError(String message, Object details) {
		error(message + ", " + details);
	}

	/**
	 * A severe error: logged, and reported as a non-fatal exception.
	 */
	public static void severe(String message) {
		error(message);
		// Wraps the message in a new IllegalStateException, so the report carries a stack trace
		// taken here.
		ErrorReporter.report(new IllegalStateException(message));
	}

	public static void severe(String message, Object details) {
		error(message + ", " + details);
		// This overload reports the message and details as strings, not as an exception.
		ErrorReporter.report(message, String.valueOf(details));
	}

	public static void report(String message, Object details) {
		severe(message, details);
	}

	public static void reportError(String message, Object details) {
		severe(message, details);
	}

	public static void logException(Throwable e) {
		// Logs the full stack trace first, then reports the same throwable.
		error(getStackTrace(e));
		ErrorReporter.report(e);
	}

	public static void exception(Throwable e) {
		logException(e);
	}

	public static String getLogText() {
		// Uses the same lock as write, so a reader never sees a half-appended line.
		synchronized (history) {
			return history.toString();
		}
	}

	public static String getLog() {
		return getLogText();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		// The trace includes causes and suppressed exceptions, as printStackTrace prints them.
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * printf-style; a format the arguments don't fit is logged as it is, with the arguments.
	 */
	static String format(String format, Object... args) {
		// With no arguments nothing is formatted, so a message containing % signs is logged as
		// written.
		if (args == null || args.length == 0) return format;
		try {
			// Locale.US keeps decimal points and digits the same whatever the device locale.
			return String.format(Locale.US, format, args);
		} catch (RuntimeException e) {
			StringBuilder b = new StringBuilder(format);
			for (Object arg : args) b.append(", ").append(arg);
			return b.toString();
		}
	}

	private static void write(int priority, String tag, String message) {
		// String.valueOf turns a null message into the text null; the StringBuilder append below
		// does the same.
		Log.println(priority, tag, String.valueOf(message));
		synchronized (history) {
			history.append(tag).append(": ").append(message).append('\n');
			if (history.length() > HISTORY_LIMIT) {
				// Trims the oldest text so that half the cap remains: at 16,400 characters the
				// first 8,208 go, leaving 8,192. The cut can fall inside a line.
				history.delete(0, history.length() - HISTORY_LIMIT / 2);
			}
		}
	}
}
