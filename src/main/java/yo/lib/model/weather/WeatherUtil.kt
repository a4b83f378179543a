package yo.lib.model.weather

import base.core.units.UnitManager
import yo.lib.model.weather.model.MomentWeather

object WeatherUtil {
    /** The moment's temperature in the selected units ("?" without weather), with the unit if asked. */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, withUnit: Boolean): String {
        val t = weather.temperature
        if (!weather.have || !t.isProvided()) return "?"
        return UnitManager.getInstance().format("temperature", t.getValue(), withUnit)
    }

    /** Rain rate in mm/h to an intensity: light below 2.5, regular below 7.6, heavy from 7.6. */
    @JvmStatic
    fun mapRainRateToIntensity(rate: Float): String {
        if (rate < 2.5f) return "light"
        if (rate < 7.6f) return "regular"
        return "heavy"
    }
}
