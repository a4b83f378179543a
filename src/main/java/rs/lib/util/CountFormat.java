/*
 * Truncates to one decimal rather than rounding, and drops the decimal from 10 up or when it is
 * zero: 1999 gives 1.9K, 1000 gives 1K, 12345 gives 12K. Counts under 1000, negatives included,
 * print as they are.
 */
package rs.lib.util;

/**
 * Counts in short form: 950, 1.2K, 12K, 3.4M.
 */
public final class CountFormat {
	public static final CountFormat shortCount = new CountFormat();

	private CountFormat() {
	}

	public String format(long count) {
		if (count < 1000) return Long.toString(count);
		if (count < 1000000) return shorten(count / 100, "K");
		return shorten(count / 100000, "M");
	}

	private static String shorten(long tenths, String unit) {
		return (tenths >= 100 || tenths % 10 == 0 ? Long.toString(tenths / 10) : (tenths / 10) + "." + (tenths % 10)) + unit;
	}
}
