/*
 * Computes a dew point from the temperature and humidity it was built with each time validate()
 * runs, and stores the result as its own value.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoNumber;

/**
 * Dew point derived from temperature and relative humidity (Magnus formula).
 */
public final class DewPoint extends YoNumber {
	private static final float A = 17.62f;
	private static final float B = 243.12f;
	private final YoNumber temperature;
	private final YoNumber humidity;

	public DewPoint(YoNumber temperature, YoNumber humidity) {
		this.temperature = temperature;
		this.humidity = humidity;
	}

	/** NaN with error "notProvided" when temperature or humidity is missing. */
	public final void validate() {
		// Starts as NaN with the error set, so every early return leaves a missing value; both are
		// replaced only on success. Humidity at or below zero is rejected, since its logarithm
		// would be undefined.
		error = "notProvided";
		setValue(Float.NaN);
		if (!temperature.isProvided() || !humidity.isProvided() || humidity.getValue() <= 0) return;
		float t = temperature.getValue();
		// Example: temperature 20 and humidity 50 give gamma = ln(0.5) + 17.62 * 20 / 263.12 ≈
		// 0.646, so the dew point is 243.12 * 0.646 / (17.62 - 0.646) ≈ 9.3.
		double gamma = Math.log(humidity.getValue() / 100.0) + A * t / (B + t);
		setValue((float) (B * gamma / (A - gamma)));
		error = null;
	}
}
