/*
 * Turns a moment's weather into the short translated texts the UI shows, in the units the user
 * chose through UnitManager. Each formatter first checks weather.have and whether the value was
 * provided, and falls back to "?" (or an empty string for the description and the dated update
 * time), so callers never test for missing data. Labels go through LocaleManager.translate before
 * the value is appended, and both update-time formatters shift the GMT time into the location's
 * zone before formatting.
 */
package yo.lib.model.weather

import base.core.units.UnitManager
import base.core.units.UnitNames
import rs.lib.mp.time.TimeFormat
import rs.lib.mp.time.TimeUtil
import engine.core.App
import rs.lib.mp.locale.LocaleManager
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import yo.lib.model.weather.model.MomentWeather
import yo.lib.model.yodata.YoNumber

object WeatherUtil {
    /**
     * Sixteen points 22.5 degrees apart, clockwise from north; COMPASS_NAMES holds the long names
     * in the same order, so one index serves both.
     */
    private val COMPASS_POINTS = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
    private val COMPASS_NAMES = arrayOf("North", "North-northeast", "Northeast", "East-northeast", "East", "East-southeast", "Southeast", "South-southeast",
        "South", "South-southwest", "Southwest", "West-southwest", "West", "West-northwest", "Northwest", "North-northwest")

    /** The moment's temperature in the selected units ("?" without weather), with the unit if asked. */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, withUnit: Boolean): String {
        val t = weather.temperature
        if (!weather.have || !t.isProvided()) return "?"
        return UnitManager.getInstance().format("temperature", t.getValue(), withUnit)
    }

    /** A temperature [t] of the weather in the selected units ("?" when missing); [signed] puts "+" before a value above zero. */
    @JvmStatic
    fun formatTemperature(weather: MomentWeather, t: YoNumber, withUnit: Boolean, signed: Boolean): String {
        // NaN is tested as well, since a value can be provided and still be NaN.
        if (!weather.have || !t.isProvided() || t.getValue().isNaN()) return "?"
        val text = UnitManager.getInstance().format("temperature", t.getValue(), withUnit)
        // The sign follows the rounded value: 0.4 rounds to 0 and gets no plus, while 0.6 rounds
        // to 1 and does.
        return if (signed && Math.round(t.getValue()) > 0) "+$text" else text
    }

    /** The sky description, translated unless the provider's text is to be kept; empty without one. */
    @JvmStatic
    fun formatDescription(weather: MomentWeather): String {
        val description = weather.sky.description
        // A null description gives an empty string, not "?".
        val text = description.getValue() ?: return ""
        return if (description.getNoTranslate()) text else LocaleManager.translate(text)
    }

    /** "Dew point" and the dew point in the selected units. */
    @JvmStatic
    fun formatDewPoint(weather: MomentWeather): String =
        LocaleManager.translate("Dew point") + " " + formatTemperature(weather, weather.dewPoint, false, false)

    /** "Feels like" and the felt temperature in the selected units. */
    @JvmStatic
    fun formatFeelsLike(weather: MomentWeather): String =
        LocaleManager.translate("Feels like") + " " + formatTemperature(weather, weather.feelsLikeTemperature, false, false)

    /** "Humidity" and the relative humidity in percent. */
    @JvmStatic
    fun formatHumidity(weather: MomentWeather): String {
        val h = weather.humidity
        // Rounded to a whole percent, so 67.5 becomes "68%".
        val value = if (!weather.have || !h.isProvided() || h.getValue().isNaN()) "?" else Math.round(h.getValue()).toString() + "%"
        return LocaleManager.translate("Humidity") + " " + value
    }

    /** The sea-level pressure (millibars) in the selected pressure unit with its name, "?" when missing. */
    @JvmStatic
    fun formatPressureValue(weather: MomentWeather): String {
        val p = weather.pressure
        if (!weather.have || !p.isProvided() || p.getValue().isNaN()) return "?"
        val manager = UnitManager.getInstance()
        val unit = manager.getUnitSystem().getUnit("pressure")
        return manager.format("pressure", p.getValue(), false) + " " + UnitNames.localize(unit)
    }

    /** "Visibility" and the distance (km) in the selected unit, "unlimited" for a clear view, "?" when missing. */
    @JvmStatic
    fun formatVisibility(weather: MomentWeather): String {
        val v = weather.visibility
        val label = LocaleManager.translate("Visibility") + " "
        if (!weather.have || !v.isProvided()) return label + "?"
        // Unlimited is checked before the distance and wins over it.
        if (v.isUnlimited()) return label + LocaleManager.translate("Unlimited").lowercase()
        val d = v.getDistance()
        if (d.isNaN()) return label + "?"
        val manager = UnitManager.getInstance()
        return label + manager.format("visibility", d, false) + " " + UnitNames.localize(manager.getUnitSystem().getUnit("visibility"))
    }

    /** "Updated" and the local time of the weather's update in the zone [timeZone] (hours), "?" when unknown. */
    @JvmStatic
    fun formatUpdateTime(weather: MomentWeather, timeZone: Float): String {
        val label = LocaleManager.translate("Updated") + " "
        val gmt = weather.updateTime.value
        // A GMT time of zero counts as unknown.
        if (gmt == 0L) return label + "?"
        val app = engine.core.App.getInstance()
        // Without an App instance, TimeFormat(true) is used instead of the app's own format.
        val format = app?.getTimeFormat() ?: TimeFormat(true)
        return label + format.format(TimeUtil.toLocalTime(gmt, timeZone))
    }

    /** The compass point of a wind from [degrees]: "NE" when [short], else its name; [withDegrees] adds the degrees. */
    @JvmStatic
    fun formatWindDirection(degrees: Float, short: Boolean, withDegrees: Boolean): String {
        if (degrees.isNaN()) return "?"
        // Folds any angle into 0 up to 360: -30 becomes 330 and 725 becomes 5.
        val d = ((degrees % 360f) + 360f) % 360f
        // Rounds to the nearest of 16 sectors and wraps 16 back to 0: 330 / 22.5 = 14.67 gives
        // index 15 (NNW), and 350 / 22.5 = 15.56 rounds to 16, which becomes 0 (N).
        val i = Math.round(d / 22.5f) % 16
        var text = LocaleManager.translate(if (short) COMPASS_POINTS[i] else COMPASS_NAMES[i])
        // The folded angle is the one printed, so -30 is shown as 330°.
        if (withDegrees) text += " " + Math.round(d) + "\u00b0"
        return text
    }

    /** "Forecast" and the short name of the forecast provider ("default" is the app's own choice). */
    @JvmStatic
    fun formatForecastProvider(providerId: String): String {
        // An unknown provider id is shown as it is.
        val name = if (providerId == "default") LocaleManager.translate("Default") else WeatherManager.getShortProviderName(providerId) ?: providerId
        return LocaleManager.translate("Forecast") + ": " + name
    }

    /** Rain rate in mm/h to an intensity: light below 2.5, regular below 7.6, heavy from 7.6. */
    @JvmStatic
    fun mapRainRateToIntensity(rate: Float): String {
        // The bounds belong to the higher class: 2.5 itself is regular and 7.6 itself heavy.
        if (rate < 2.5f) return "light"
        if (rate < 7.6f) return "regular"
        return "heavy"
    }

    /**
     * "Updated" and the weather's update time in the location's [timeZone]: the time of day when
     * [isToday], else the date before it; empty when the weather has no update time.
     */
    @JvmStatic
    fun formatUpdateTime(weather: MomentWeather, isToday: Boolean, timeZone: Float): String {
        val date = weather.updateTime
        // Unlike the other update-time formatter, a missing time gives an empty string rather than
        // "Updated ?".
        if (!date.isProvided || date.value == 0L) return ""
        val local = TimeUtil.toLocalTime(date.value, timeZone)
        var text = (App.getInstance()?.timeFormat ?: TimeFormat(true)).format(local)
        if (!isToday) {
            // The locale string is turned into a language tag for Locale.forLanguageTag, e.g.
            // "pt_BR" becomes "pt-BR".
            val f = SimpleDateFormat("d MMM", Locale.forLanguageTag(LocaleManager.getLocale().replace('_', '-')))
            // local already holds the zone's wall-clock time as if it were GMT, so formatting in
            // GMT prints it unchanged; the device's zone would shift the date a second time.
            f.timeZone = TimeZone.getTimeZone("GMT")
            text = f.format(java.util.Date(local)) + ", " + text
        }
        return LocaleManager.translate("Updated") + " " + text
    }
}
