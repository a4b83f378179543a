/*
 * An immutable pair of an hour and the value that starts at that hour; StepTable reads a sorted
 * array of them.
 */
package core.util;

/**
 * One step of a value over the day: the value holds from this hour until the next step's hour.
 */
public class HourStep<T> {
	public final float hour;
	public final T value;

	public HourStep(float hour, T value) {
		this.hour = hour;
		this.value = value;
	}
}
