package yo.lib.model.weather

import yo.lib.model.weather.model.MomentWeather

object WeatherUtil {

    /** The moment's temperature in the selected units ("" when unknown), with the unit when [withUnit]. */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, withUnit: Boolean): String {
        val value = weather.temperature.value
        if (value.isNaN()) return ""
        return base.core.units.UnitManager.getInstance().format("temperature", value, withUnit)
    }

    /** Rain rate in mm/h to an intensity: light below 2.5, regular below 7.6, heavy from 7.6. */
    @JvmStatic
    fun mapRainRateToIntensity(rate: Float): String {
        if (rate < 2.5f) return "light"
        if (rate < 7.6f) return "regular"
        return "heavy"
    }
}
