/*
 * Computes a feels-like temperature from air temperature, relative humidity and wind, unless a
 * custom value has been supplied. validate() is the entry point. It resets the result, then copies
 * the custom value if one is provided. Otherwise it picks wind chill at or below 10 degrees, a
 * heat index at or above 20, or the plain temperature in between. The constructor stores the
 * temperature, humidity and wind objects as given, so validate() reads whatever they hold at the
 * time it runs.
 */
package yo.lib.model.weather.model.part;

import kotlin.jvm.internal.DefaultConstructorMarker;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoNumber;

public final class FeelsLikeTemperature extends YoNumber {
    public static final Companion Companion = new Companion(null);
    private static final float MIN_HEAT_INDEX_TEM = 20.0f;
    private static final float MIN_HUMIDITY_PERCENT = 40.0f;
    private static final float MIN_WIND_CHILL_WIND_SPEED_KPH = 4.8f;
    private static final float MAX_WIND_CHILL_TEM = 10.0f;
    private final YoNumber humidity;
    /**
     * Tracks the result, but when wind or humidity has an error it keeps the raw temperature while
     * the entity value stays NaN. It is not touched when a custom value wins or the temperature
     * has an error.
     */
    public float safeValue = Float.NaN;
    private final YoNumber temperature;
    private final Wind wind;
    /**
     * When provided, this value overrides the computed result in validate(). Being transient, it
     * is skipped by Java serialization.
     */
    private final transient YoNumber customValue;

    public FeelsLikeTemperature(YoNumber temperature, YoNumber humidity, Wind wind) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.wind = wind;
        this.customValue = new YoNumber();
    }

    public final void setContent(FeelsLikeTemperature feelsLikeTemperature) {
        super.setNumber(feelsLikeTemperature);
        this.customValue.setNumber(feelsLikeTemperature.customValue);
    }

    public final YoNumber getCustomValue() {
        return this.customValue;
    }

    @Override
    public void clear() {
        super.clear();
        this.customValue.clear();
    }

    public final void validate() {
        // Each call starts from not-provided and NaN, so an early return below leaves the result
        // unset rather than holding a value from an earlier call.
        this.error = "notProvided";
        setValue(Float.NaN);
        // A provided custom value wins outright, bringing its own error and source with it.
        if (this.customValue.isProvided()) {
            setValue(this.customValue.getValue());
            YoDataEntity yoDataEntity = this.customValue;
            this.error = yoDataEntity.error;
            this.source = yoDataEntity.source;
            return;
        }
        if (this.temperature.error != null) {
            return;
        }
        float value = this.temperature.getValue();
        // Set before the branch so that safeValue still holds the raw temperature if the wind or
        // humidity check returns early.
        this.safeValue = value;
        float computeWindChill;
        if (value <= MAX_WIND_CHILL_TEM) {
            if (this.wind.speed.error != null) {
                return;
            }
            computeWindChill = computeWindChill();
        } else if (value >= MIN_HEAT_INDEX_TEM) {
            if (this.humidity.error != null) {
                return;
            }
            computeWindChill = computeHeatIndex();
        } else {
            // Strictly between 10 and 20 degrees neither correction applies, so the temperature is
            // used as is.
            computeWindChill = value;
        }
        setValue(computeWindChill);
        this.safeValue = computeWindChill;
        this.error = null;
    }

    private final float computeHeatIndex() {
        float value = this.temperature.getValue();
        float relativeHumidity = this.humidity.getValue();
        // Humidity is held as a fraction, so 0.3 becomes 30 and fails the 40 percent check below,
        // returning the raw temperature.
        float humidityPercent = 100 * relativeHumidity;
        if (value < MIN_HEAT_INDEX_TEM) {
            return value;
        }
        if (humidityPercent < MIN_HUMIDITY_PERCENT) {
            return value;
        }
        // Example at 25 degrees and humidity 0.5: the vapour pressure is about 15.79, giving 14.18
        // + 6.21 + 3.94 ≈ 24.3.
        if (value < 27) {
            // Apparent temperature from the water vapour pressure
            float vapourPressure = (float) (relativeHumidity * 6.105 * Math.exp(17.27 * value / (237.7 + value)));
            return (float) (value * 0.567 + vapourPressure * 0.393 + 3.94);
        }
        // Heat index regression, computed in Fahrenheit
        double fahrenheit = (float) (value * 1.8 + 32);
        double percent = humidityPercent;
        double heatIndex = 2.04901523 * fahrenheit + -42.379 + 10.14333127 * percent - 0.22475541 * fahrenheit * percent
                - Math.pow(10.0, -3.0) * 6.83783 * Math.pow(fahrenheit, 2.0)
                - Math.pow(10.0, -2.0) * 5.481717 * Math.pow(percent, 2.0);
        double temperatureSquaredFactor = Math.pow(10.0, -3.0) * 1.22874 * Math.pow(fahrenheit, 2.0);
        double humiditySquaredFactor = Math.pow(10.0, -4.0) * 8.5282;
        double result = (float) (heatIndex + temperatureSquaredFactor * percent
                + humiditySquaredFactor * fahrenheit * Math.pow(percent, 2.0)
                - Math.pow(10.0, -6.0) * 1.99 * Math.pow(fahrenheit, 2.0) * Math.pow(percent, 2.0)) - 32;
        return (float) (result / 1.8);
    }

    private final float computeWindChill() {
        float value = this.temperature.getValue();
        // Gust speed is preferred, and the sustained speed is used only when gusts are NaN.
        // validate() checks only the error on the sustained speed.
        float gustsSpeed = this.wind.gustsSpeed.getValue();
        if (Float.isNaN(gustsSpeed)) {
            gustsSpeed = this.wind.speed.getValue();
        }
        // m/s to km/h
        float windSpeedKph = Math.abs(gustsSpeed) / 1000 * 3600;
        double pow;
        if (value <= MAX_WIND_CHILL_TEM) {
            // At or below 4.8 km/h (for instance 1 m/s = 3.6 km/h) the temperature is returned
            // unchanged.
            if (windSpeedKph <= MIN_WIND_CHILL_WIND_SPEED_KPH) {
                return value;
            }
            double temperatureValue = (double) value;
            double speed = (double) windSpeedKph;
            pow = Math.pow(speed, 0.16d);
            // Example at 0 degrees and 18 km/h: 18^0.16 ≈ 1.588, so the result is 13.12 − 18.06 +
            // 0 ≈ −4.9.
            double chill = ((temperatureValue * 0.6215d) + 13.12d) - (11.37d * pow);
            pow = Math.pow(speed, 0.16d);
            return (float) (chill + ((temperatureValue * 0.3965d) * pow));
        }
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
