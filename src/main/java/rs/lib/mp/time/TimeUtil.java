/*
 * Converts, splits and formats millisecond times by plain arithmetic on the epoch count. A GMT
 * Calendar or SimpleDateFormat is made on each call where months and dates are needed. Every "now"
 * reads System.currentTimeMillis plus gmtCorrection minutes, and local times add a zone's offset.
 * Most other public methods are aliases that forward to one of these.
 */
package rs.lib.mp.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * Times are ms. A GMT time counts from the epoch; a local time is the wall-clock time of a place,
 * counted as if it were GMT, so its day, hour and date read directly in GMT. Time zones are hours
 * east of GMT. 0 stands for an unset time.
 */
public final class TimeUtil {
	public static final long MINUTE = 60 * 1000L;
	public static final long HOUR = 60 * MINUTE;
	public static final long DAY = 24 * HOUR;
	/**
	 * The Z is quoted text, so formatting always writes Z and parsing requires it, while the zone
	 * itself comes from the GMT formatter.
	 */
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** Dispatched each minute and when the clock or time zone is set (the App's receiver). */
	public static final Signal<Event> changeSignal = new Signal<>();
	/** Dispatched when the date changes. */
	public static final Signal<Event> onDayChange = new Signal<>();
	public static final Signal<Event> debugSignal = new Signal<>();

	/** Server time less device time in minutes, learnt from the weather server's responses. */
	private static long gmtCorrection;

	private TimeUtil() {
	}

	public static long getGmtCorrection() {
		return gmtCorrection;
	}

	public static void setGmtCorrection(long minutes) {
		gmtCorrection = minutes;
	}

	public static long now() {
		// A correction of 2 minutes adds 120000 ms.
		return System.currentTimeMillis() + gmtCorrection * 60000L;
	}

	public static long getGmt() {
		return now();
	}

	public static long getGmtNow() {
		return now();
	}

	public static long utcNow() {
		return now();
	}

	/** The local time now in the zone. */
	public static long now(float timeZone) {
		// A zone of 3.5 adds 12600000 ms, so noon GMT reads as 15:30 local.
		return now() + getTimeZoneOffset(timeZone);
	}

	public static long timeAtOffset(float timeZone) {
		return now(timeZone);
	}

	/** The start of the day the time falls on. */
	public static long normalizeTime(long time) {
		return trimToDay(time);
	}

	public static long getCurrentTime(float timeZone) {
		return now(timeZone);
	}

	public static long getLocalNow(float timeZone) {
		return now(timeZone);
	}

	public static long localNow(float timeZone) {
		return now(timeZone);
	}

	/** The local time now in the device's time zone. */
	public static long localNow() {
		long gmt = now();
		// Uses the device zone's offset at that instant, so daylight saving is included, unlike
		// the fixed float zones.
		return gmt + TimeZone.getDefault().getOffset(gmt);
	}

	public static long getTimeZoneOffset(float timeZone) {
		// Rounded to whole ms; 5.75 hours gives 20700000.
		return Math.round(timeZone * HOUR);
	}

	public static long toLocalTime(long gmt, long offsetMs) {
		return gmt + offsetMs;
	}

	/** The local time at a time zone (hours from GMT) of a GMT time. */
	public static long toLocalTime(long gmt, float timeZone) {
		return gmt + getTimeZoneOffset(timeZone);
	}

	public static long gmtToLocal(long gmt, float timeZone) {
		return toLocalTime(gmt, timeZone);
	}

	public static long localToGmt(long local, float timeZone) {
		// The inverse of toLocalTime with the same zone.
		return local - getTimeZoneOffset(timeZone);
	}

	public static long addMillis(long time, long delta) {
		return time + delta;
	}

	public static boolean isNaN(long time) {
		return time == 0;
	}

	public static boolean isUnset(long time) {
		return time == 0;
	}

	public static boolean isUndefined(long time) {
		return time == 0;
	}

	/** The start of the day the time falls on. */
	public static long trimToDay(long time) {
		// floorDiv keeps negative times on their own day: -1 ms gives -DAY, not 0.
		return Math.floorDiv(time, DAY) * DAY;
	}

	public static long dayStart(long time) {
		return trimToDay(time);
	}

	public static long startOfDay(long time) {
		return trimToDay(time);
	}

	/** The number of the day since the epoch. */
	public static long getDay(long time) {
		return Math.floorDiv(time, DAY);
	}

	public static long getDays(long time) {
		return getDay(time);
	}

	public static long toMinutes(long time) {
		return Math.floorDiv(time, MINUTE);
	}

	/** The hour of the day with its fraction, 13.5 at half past one in the afternoon. */
	public static float hourOfDay(long time) {
		// floorMod keeps the result in [0, 24) even for negative times.
		return Math.floorMod(time, DAY) / (float) HOUR;
	}

	public static float getHours(long time) {
		return hourOfDay(time);
	}

	public static float getMinutes(long time) {
		// Minutes into the hour with their fraction: 10:15:30 gives 15.5.
		return Math.floorMod(time, HOUR) / (float) MINUTE;
	}

	public static float getSeconds(long time) {
		return Math.floorMod(time, MINUTE) / 1000f;
	}

	/** The month from 0 (January). */
	public static int getMonthIndex(long time) {
		// Both steps go through getMonth, so the result equals getMonth(time).
		return getMonthNumber(time) - 1;
	}

	/** The month from 1 (January). */
	public static int getMonthNumber(long time) {
		return getMonth(time) + 1;
	}

	public static int getDayOfMonth(long time) {
		return calendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/** 0 for January. */
	public static int getMonth(long time) {
		return calendar(time).get(Calendar.MONTH);
	}

	/** 1 for Sunday to 7 for Saturday. */
	public static int getDayOfWeek(long time) {
		return calendar(time).get(Calendar.DAY_OF_WEEK);
	}

	/** Midnight of the date; month 1 is January. */
	public static long makeDate(int year, int month, int day) {
		// calendar(0) starts at midnight, and set leaves the hour fields alone, so the result is
		// midnight GMT of that date.
		Calendar c = calendar(0);
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	/** Whole days from b to a, negative when a is earlier. */
	public static long daysBetween(long a, long b) {
		// Integer division truncates toward zero: times 36 hours apart give 1, and -36 hours gives
		// -1.
		return (a - b) / DAY;
	}

	public static float hoursBetween(long a, long b) {
		return (a - b) / (float) HOUR;
	}

	/** Days from the day of b to the day of a. */
	public static long getDayDelta(long a, long b) {
		// Counts calendar days, so 23:00 to 01:00 the next day gives 1 here but 0 from
		// daysBetween.
		return getDay(a) - getDay(b);
	}

	public static int compareDays(long a, long b) {
		return Long.compare(getDay(a), getDay(b));
	}

	/** Compares the times a and b to the millisecond when exact, else only their days. */
	public static int compare(long a, long b, boolean exact) {
		return exact ? Long.compare(a, b) : compareDays(a, b);
	}

	/** Compares the dates of a and b, the years too only when withYear. */
	public static int compareDates(long a, long b, boolean withYear) {
		Calendar ca = calendar(a);
		Calendar cb = calendar(b);
		// Without the year, only the month and the day of month are compared, so the same month
		// and day in different years compare equal.
		int d = withYear ? Integer.compare(ca.get(Calendar.YEAR), cb.get(Calendar.YEAR)) : 0;
		if (d == 0) {
			d = Integer.compare(ca.get(Calendar.MONTH), cb.get(Calendar.MONTH));
		}
		if (d == 0) {
			d = Integer.compare(ca.get(Calendar.DAY_OF_MONTH), cb.get(Calendar.DAY_OF_MONTH));
		}
		return d;
	}

	/** Parses an ISO time such as 2020-03-30T12:00:00Z; 0 when the text is empty or not one. */
	public static long parseTime(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		try {
			// A ParseException gives 0. Because parse reads from the start of the text, any text
			// after a full time is not checked.
			return iso(ISO).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static long parse(String text) {
		return parseTime(text);
	}

	public static long downloadTimeToGmt(String text) {
		return parseTime(text);
	}

	/** The ISO text of the time, empty when unset. */
	public static String formatTime(long time) {
		// Unset is 0 and formats as empty text, so parseTime and formatTime map unset to each
		// other.
		return isUnset(time) ? "" : iso(ISO).format(new Date(time));
	}

	public static String format(long time) {
		return formatTime(time);
	}

	public static String formatGmt(long time) {
		// Unlike formatTime, this writes 0 as the epoch; formatForLog prints "unset" instead.
		return iso("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String formatForLog(long time) {
		return isUnset(time) ? "unset" : formatGmt(time);
	}

	/** Whether the hour of day is in [from, to), the range running past midnight when from > to. */
	public static boolean isHourInRange(float hour, float from, float to) {
		// With a range from 22 to 6, hours 23 and 5 are inside and 12 is not. Equal bounds make an
		// empty range.
		if (from <= to) {
			return hour >= from && hour < to;
		}
		return hour >= from || hour < to;
	}

	public static boolean isInRange(float hour, float from, float to) {
		return isHourInRange(hour, from, to);
	}

	/** Parses a zone such as "+03:30" or "-05:00" into hours; NaN when missing or not one. */
	public static float parseTimeZone(String text) {
		if (text == null) {
			return Float.NaN;
		}
		// The text is trimmed, the sign is optional and the hours take one or two digits, so
		// "5:30" gives 5.5.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-]?)(\\d{1,2}):(\\d{2})").matcher(text.trim());
		if (!m.matches()) {
			return Float.NaN;
		}
		float hours = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)) / 60f;
		// The sign applies to the whole value, so "-05:30" gives -5.5.
		return "-".equals(m.group(1)) ? -hours : hours;
	}

	/** The zone in hours as "+03:30". */
	public static String formatTimeZone(float timeZone) {
		// Rounded to whole minutes first: -5.5 gives "-05:30", and 3.999 gives "+04:00".
		int minutes = Math.round(Math.abs(timeZone) * 60);
		return String.format(Locale.US, "%s%02d:%02d", timeZone < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
		c.clear();
		c.setTimeInMillis(time);
		return c;
	}

	private static SimpleDateFormat iso(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f;
	}

	/** The time on the same day at the given hour (with its fraction). */
	public static long atHour(long time, float hour) {
		// Hours past 24 run into the next day, and fractions of a ms are truncated.
		return trimToDay(time) + (long) (hour * HOUR);
	}

	/** Seconds into the current period of the given length in seconds. */
	public static float wrapPeriod(long time, float periodSeconds) {
		// The period must be at least 1 ms, or floorMod divides by zero and throws; a 2.5 s period
		// at 7000 ms gives 2.0.
		return Math.floorMod(time, (long) (periodSeconds * 1000)) / 1000f;
	}

	public static long millisOfSecond(long time) {
		return Math.floorMod(time, 1000L);
	}
}
