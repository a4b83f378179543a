/*
 * Keeps a single moment's weather for one location and request as a cache record. It reads that
 * weather from a kotlinx JSON object and writes it back either into an org.json object or into a
 * kotlinx element map. Reading also records which provider supplied the data and flags the record
 * as loaded.
 */
package yo.lib.model.weather.cache

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

import org.json.JSONObject

import rs.lib.mp.ErrorReporter
import rs.lib.mp.json.JsonUtils

import yo.lib.model.weather.model.MomentWeather

class CurrentWeatherRecord(locationId: String, requestId: String, providerId: String?) : WeatherCacheRecord(locationId, requestId, providerId) {
    @JvmField
    var weather = MomentWeather()

    override fun createCopy(): WeatherCacheRecord {
        val result = CurrentWeatherRecord(this.locationId, this.requestId, this.providerId)
        // The copy receives the result of weather.clone() rather than this record's weather
        // reference.
        result.weather = weather.clone() as MomentWeather
        return result
    }

    override fun doReadWeatherJson(json: JsonObject?) {
        if (json == null) return
        // A current-weather payload with an "intervals" key is reported as an error, with the
        // request id and pretty-printed JSON attached as context, but reading still continues.
        if (json["intervals"] != null) {
            ErrorReporter.setValue("requestId", requestId)
            ErrorReporter.setValue("jsonWeather", JsonUtils.toPrettyString(json))
            ErrorReporter.report(IllegalStateException("Current weather includes intervals"))
        }
        val p = json["provider"] as? JsonObject
        val t = p?.get("id") as? JsonPrimitive
        // A missing provider object, a non-primitive id or a JSON null id all leave
        // sourceProviderId null.
        sourceProviderId = t?.contentOrNull
        weather.readJson(json)
        isWeatherLoaded = true
    }

    fun getUpdateTime(): Long {
        return weather.updateTime.value
    }

    override fun toString(): String {
        return super.toString() + ": location=" + locationId + ", request=" + requestId + ", provider=" + myProviderId + ", have = " + weather.have
    }

    public override fun writeWeatherJson(jsonObject: JSONObject?) {
        weather.writeJson(jsonObject)
    }

    override fun writeWeatherJson(map: MutableMap<String, JsonElement>) {
        weather.writeJson(map)
    }
}
