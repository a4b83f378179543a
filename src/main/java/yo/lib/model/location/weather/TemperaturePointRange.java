/*
 * Pairs two mutable temperature points, the coldest and the warmest, as MomentDay's forecast
 * search builds them with gmt times.
 */
package yo.lib.model.location.weather;

import rs.lib.mp.time.TimeUtil;

/** The lowest and the highest temperature of a time range, each with its time. */
public class TemperaturePointRange {
	public final TemperaturePoint min;
	public final TemperaturePoint max;

	public TemperaturePointRange(TemperaturePoint min, TemperaturePoint max) {
		this.min = min;
		this.max = max;
	}

	/** Moves both times from GMT to the local time of the time zone. */
	public void toLocalTime(float timeZone) {
		// Both points change in place, so every call shifts them again. Call it once per range.
		long offset = TimeUtil.getTimeZoneOffset(timeZone);
		min.time += offset;
		max.time += offset;
	}

	public static class TemperaturePoint {
		public long time;
		public float value;

		public TemperaturePoint(long time, float value) {
			this.time = time;
			this.value = value;
		}
	}
}
