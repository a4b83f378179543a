/*
 * Pads numbers under ten with a leading zero for clock text.
 */
package rs.lib.mp.time;

public final class TimeStrings {
	private TimeStrings() {
	}

	/** 7 gives "07". */
	public static String formatTwoDigits(int n) {
		return n < 10 ? "0" + n : Integer.toString(n);
	}
}
