package yo.lib.model.weather

object WeatherUtil {
    /** Rain rate in mm/h to an intensity: light below 2.5, regular below 7.6, heavy from 7.6. */
    @JvmStatic
    fun mapRainRateToIntensity(rate: Float): String {
        if (rate < 2.5f) return "light"
        if (rate < 7.6f) return "regular"
        return "heavy"
    }
}
