/*
 * Hands out a new MpCalendar on each call; none are shared.
 */
package rs.lib.mp.time;

public final class CalendarFactory {
	private CalendarFactory() {
	}

	public static MpCalendar create() {
		return new MpCalendar();
	}
}
