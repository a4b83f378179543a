package yo.lib.model.weather

import base.core.units.UnitManager
import engine.core.App
import rs.lib.mp.locale.LocaleManager
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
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

    /**
     * "Updated" and the weather's update time in the device's time zone: the time of day when
     * [isToday], else the date before it; empty when the weather has no update time.
     */
    @JvmStatic
    fun formatUpdateTime(weather: MomentWeather, isToday: Boolean): String {
        val date = weather.updateTime
        if (!date.isProvided || date.value == 0L) return ""
        val local = date.value + TimeZone.getDefault().getOffset(date.value)
        val app = App.getInstance()
        var text = if (app != null) app.timeFormat.format(local) else String.format(Locale.US, "%tR", date.value)
        if (!isToday) {
            val f = SimpleDateFormat("d MMM", Locale.forLanguageTag(LocaleManager.getLocale().replace('_', '-')))
            f.timeZone = TimeZone.getTimeZone("GMT")
            text = f.format(java.util.Date(local)) + ", " + text
        }
        return LocaleManager.translate("Updated") + " " + text
    }
}
