/*
 * One mutable forecast interval. ForecastWeather treats start as inclusive and end as exclusive
 * when finding the interval for a time.
 */
package yo.lib.model.location.weather

import yo.lib.model.weather.model.MomentWeather

/** One forecast interval: the weather from start until end, linked to the next interval. */
class WeatherInterval {
    var start = 0L
    var end = 0L
    @JvmField
    var next: WeatherInterval? = null
    var weather = MomentWeather()
    var requestId: String? = null
    var updateTime = 0L

    override fun toString(): String = "[WeatherInterval] start=$start, end=$end, requestId=$requestId"
}
