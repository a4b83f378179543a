/*
 * Wraps a java.util.Calendar fixed to GMT with the US locale, so fields read from a local time
 * come out as its wall-clock values.
 */
package rs.lib.mp.time;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar over times counted as in {@link TimeUtil}, read in GMT. Fields are those of
 * java.util.Calendar.
 */
public final class MpCalendar {
	private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);

	public void clear() {
		calendar.clear();
	}

	public void setTime(long time) {
		calendar.setTimeInMillis(time);
	}

	public long getTime() {
		return calendar.getTimeInMillis();
	}

	public void set(int field, int value) {
		calendar.set(field, value);
	}

	/** Reads the fields at this offset from GMT (ms). */
	public void setTimeZoneOffset(long offsetMs) {
		// The stored instant stays the same and only the field readings change; for example, 3.5
		// hours is 12600000 ms.
		calendar.setTimeZone(new java.util.SimpleTimeZone((int) offsetMs, "GMT"));
	}

	public long getTimeInMillis() {
		return getTime();
	}
}
