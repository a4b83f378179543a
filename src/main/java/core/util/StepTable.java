/*
 * Finds the value in force at an hour by scanning a sorted array of HourStep.
 */
package core.util;

/**
 * A value over the day given as steps by hour, in rising hour order. Before the first step's hour
 * the last step still holds (from the day before).
 */
public class StepTable<T> {
	private final HourStep<T>[] steps;

	public StepTable(HourStep<T>[] steps) {
		this.steps = steps;
	}

	public T lookup(float hour) {
		// Starting from the last step makes early hours use it. With steps at 6 and 18, hour 3
		// gives the 18 value and hour 12 gives the 6 value. An empty array throws here.
		HourStep<T> found = steps[steps.length - 1];
		for (HourStep<T> step : steps) {
			if (step.hour > hour) break;
			found = step;
		}
		return found.value;
	}
}
