/*
 * An immutable pair. The hour is fractional local time, so 6.5 means 06:30, and it is compared
 * with Moment.getLocalRealHour().
 */
package rs.lib.time;

/**
 * A value that a TimeSchedule takes from a local hour of the day on.
 */
public class TimeScheduleEntry {
	public final float hour;
	public final String value;

	public TimeScheduleEntry(float hour, String value) {
		this.hour = hour;
		this.value = value;
	}
}
