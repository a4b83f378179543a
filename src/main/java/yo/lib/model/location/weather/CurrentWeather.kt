/*
 * Mirrors the cache's current-weather record into one MomentWeather. setRecord() copies the
 * content, provider, expiry and any error, or clears everything for a null record, and always
 * applies the weather at the end.
 */
package yo.lib.model.location.weather

import yo.lib.model.weather.cache.CurrentWeatherRecord
import yo.lib.model.weather.model.MomentWeather

/** A location's current weather, as last read from the weather cache. */
class CurrentWeather {
    @JvmField
    val weather = MomentWeather()
    private var lastResponseProviderId: String? = null

    fun have(): Boolean = weather.have

    fun getLastResponseProviderId(): String? = lastResponseProviderId

    internal fun setRecord(record: CurrentWeatherRecord?) {
        if (record == null) {
            weather.clear()
            lastResponseProviderId = null
        } else {
            weather.setContent(record.weather)
            weather.providerId = record.weather.providerId
            weather.setExpired(record.isExpired)
            // The last download's error stays with the weather until a download succeeds.
            record.error?.let { weather.setError(it) }
            // The source provider is taken when present, otherwise the record's own provider.
            lastResponseProviderId = record.sourceProviderId ?: record.providerId
        }
        weather.apply()
    }
}
