/*
 * Every pattern goes through one private helper, which builds a US-locale SimpleDateFormat in GMT
 * on each call. A local time therefore reads back as its wall clock, and no formatter is shared
 * between calls.
 */
package rs.lib.mp.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats local times (ms of local time, counted as if in GMT) in 24-hour or 12-hour style.
 */
public final class TimeFormat {
	private final boolean is24Hour;

	public TimeFormat(boolean is24Hour) {
		this.is24Hour = is24Hour;
	}

	public boolean is24Hour() {
		return is24Hour;
	}

	public String format(long time) {
		// At 13:30 local this gives "13:30" in 24-hour style and "1:30 PM" in 12-hour style.
		return format(is24Hour ? "HH:mm" : "h:mm a", time);
	}

	/** The time with its seconds if asked, and with "AM"/"PM" in 12-hour style if asked. */
	public String format(long time, boolean withSeconds, boolean withAmPm) {
		String pattern = is24Hour ? "HH:mm" : "h:mm";
		if (withSeconds) pattern += ":ss";
		// The marker is added only in 12-hour style, whatever withAmPm says.
		if (!is24Hour && withAmPm) pattern += " a";
		return format(pattern, time);
	}

	/** The same as {@link #format(long, boolean, boolean)}. */
	public String formatTime(long time, boolean withSeconds, boolean withAmPm) {
		return format(time, withSeconds, withAmPm);
	}

	public String formatHours(long time) {
		// With "h" the hour runs from 1 to 12, so 00:30 gives "12" and 13:30 gives "1".
		return format(is24Hour ? "HH" : "h", time);
	}

	/** "AM" or "PM", empty in 24-hour style. */
	public String formatAmPm(long time) {
		return is24Hour ? "" : format("a", time);
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(time));
	}
}
