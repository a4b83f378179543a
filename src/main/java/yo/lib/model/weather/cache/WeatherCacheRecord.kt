/*
 * Holds one cached weather result for a location and request kind, plus the metadata that decides
 * when it expires and when it should be fetched again. Subclasses supply the weather payload
 * through writeWeatherJson, doReadWeatherJson and createCopy. This base class nests that payload
 * under KEY_WEATHER next to the location, request, download times, expire age, error and station.
 * Output can go to org.json JSONObject or to a kotlinx JsonObject, while readJson only reads the
 * kotlinx form. Download times are kept as formatted strings, and any time more than a second
 * ahead of now is replaced with the current time when it is assigned.
 */
package yo.lib.model.weather.cache

import android.text.TextUtils

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import lib.core.RsErrorJson
import lib.core.json.JsonHelper

import org.json.JSONObject

import rs.lib.mp.ErrorReporter
import engine.core.Log2
import rs.lib.mp.RsError
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.time.TimeUtil
import rs.lib.util.ObjectUtil

/**
 * The constructor arguments are applied in init, where a null providerId becomes an empty string.
 */
abstract class WeatherCacheRecord(locationId: String, requestId: String, providerId: String?) : Cloneable {
    var locationId: String = ""
    var requestId: String = ""
     /**
      * Drives isExpired and nextDownloadGmt. Every assignment passes through correctDownloadTime,
      * so a time in the future is clamped to now, while null stays null.
      */
     private var successfulDownloadTime: String? = null
         set(value) {
             field = value?.let { corrected -> correctDownloadTime(corrected) }
         }
    /**
     * Set publicly only through setDownloadTime(gmt) and clamped like the successful time. In this
     * class it is read only by downloadTimeAsDate and serialization, not by the expiry logic.
     */
    var downloadTime: String? = null
        private set(value) {
            field = value?.let { corrected -> correctDownloadTime(corrected) }
        }
    @JvmField
    var expireAgeSec = 0
    @JvmField
    var stationId: String? = null
    @JvmField
    var isWeatherLoaded: Boolean = false
    @JvmField
    var isSavePending = false
    @JvmField
    var error: RsError? = null
    var sourceProviderId: String? = null

    /**
     * An empty string means no provider, and providerId maps it to null.
     */
    protected var myProviderId: String = ""

    fun setProviderId(value: String?) {
        myProviderId = value ?: ""
    }

    val providerId: String?
        get() = if (myProviderId == "") null else myProviderId

    abstract fun writeWeatherJson(weatherJson: JSONObject?)
    abstract fun writeWeatherJson(weatherJson: MutableMap<String, JsonElement>)
    protected abstract fun createCopy(): WeatherCacheRecord
    /**
     * Receives the nested weather object. readJson calls it only when that object is present,
     * while readWeatherJson passes its argument straight through.
     */
    protected abstract fun doReadWeatherJson(weatherJson: JsonObject?)
    /**
     * Is it time to update?
     */
    val isUpdated: Boolean
        get() {
            // True while the clock has not passed nextDownloadGmt. With no successful download,
            // nextDownloadGmt is 0 and the result is false either way.
            val nextDownloadGmt = this.nextDownloadGmt
            if (TimeUtil.isNaN(nextDownloadGmt)) return false
            return TimeUtil.getGmt() <= nextDownloadGmt
        }

    val isExpired: Boolean
        get() {
            // depends on requestId
            val gmt = TimeUtil.getGmt()
            // A record that never succeeded counts as expired.
            val downloadGmt = successfulDownloadTimeAsDate
            if (downloadGmt == 0L) return true
            val expiredAge: Long
            // "current" and "nowcasting" share the current weather age; any other requestId makes
            // this getter throw.
            when (requestId) {
                "current", "nowcasting" -> expiredAge = CURRENT_WEATHER_AGE_EXPIRED_MS
                "forecast" -> expiredAge = FORECAST_WEATHER_AGE_EXPIRED_MS
                else -> throw IllegalStateException("Unexpected requestId=" + requestId)
            }
            // Example: a "current" record downloaded 61 minutes ago gives 3,660,000 > 3,600,000,
            // so it is expired. A "forecast" record lasts 8 hours.
            return gmt - downloadGmt > expiredAge
        }

    /**
     * Gmt when the next weather download should occur
     */
    val nextDownloadGmt: Long
        get() {
            // Example: expireAgeSec = 600 gives an interval of 665 s, so the next download is the
            // successful time plus 665,000 ms.
            val successfulDownloadTime = this.successfulDownloadTime ?: return 0
            return TimeUtil.downloadTimeToGmt(successfulDownloadTime) + nextDownloadIntervalSec * 1000
        }
    /**
     * Return seconds interval when the next weather data have to be loaded
     */
    val nextDownloadIntervalSec: Long
        get() {
            if (expireAgeSec == -1) return DEFAULT_DOWNLOAD_INTERVAL_SEC.toLong()
            val result = expireAgeSec.toLong()
            if (result == -1L) return DEFAULT_DOWNLOAD_INTERVAL_SEC.toLong()
            // Adds a fixed 65 s margin, so an expire age of 0 still waits 65 s.
            return result + HTTP_CACHE_CAP_SEC
        }
    val downloadTimeAsDate: Long
        get() {
            // A null or empty download time reads as 0.
            if (TextUtils.isEmpty(downloadTime)) return 0
            return TimeUtil.downloadTimeToGmt(downloadTime!!)
        }
    /**
     * Returns not raw but meaningful time. It is 0 if null or empty
     */
    private val successfulDownloadTimeAsDate: Long
        get() {
            if (TextUtils.isEmpty(successfulDownloadTime)) return 0
            return TimeUtil.downloadTimeToGmt(successfulDownloadTime!!)
        }

    init {
        this.locationId = locationId
        this.requestId = requestId
        // A missing provider becomes DEFAULT_PROVIDER_ID, which providerId then reports as null.
        myProviderId = providerId ?: DEFAULT_PROVIDER_ID
    }

    fun setDownloadTime(gmt: Long) {
        // The setter then clamps the formatted value if it lies in the future.
        downloadTime = downloadTimeToString(gmt)
    }

    fun setSuccessfulDownloadTime(gmt: Long) {
        successfulDownloadTime = downloadTimeToString(gmt)
    }

    fun readWeatherJson(weatherJson: JsonObject?) {
        doReadWeatherJson(weatherJson)
    }

    fun toJson(): JSONObject {
        val result = JSONObject()
        // Same layout as toMpJson, but built with org.json.
        writeJson(result)
        return result
    }

    fun toMpJson(): JsonObject {
        val result = LinkedHashMap<String, JsonElement>()
        writeMpJson(result)
        return JsonObject(result)
    }

    /**
     * Writes both weather and meta data into JSON object
     */
    fun writeJson(json: JSONObject) {
        // The weather key is written only when loaded, so readJson restores isWeatherLoaded from
        // whether that key is present.
        if (this.isWeatherLoaded) {
            val weatherJson = JSONObject()
            writeWeatherJson(weatherJson)
            JsonHelper.putJson(json, KEY_WEATHER, weatherJson)
        }
        writeMeta(json)
    }

    private fun writeMpJson(json: MutableMap<String, JsonElement>) {
        if (this.isWeatherLoaded) {
            val weatherJson = LinkedHashMap<String, JsonElement>()
            writeWeatherJson(weatherJson)
            json.put(KEY_WEATHER, JsonObject(weatherJson))
        }
        writeMeta(json)
    }

    /**
     * Serializes all metadata beside the weather itself. Expecting weather part to be written by descendant classes.
     */
    private fun writeMeta(json: JSONObject) {
        JsonHelper.putString(json, KEY_LOCATION_ID, locationId)
        JsonHelper.putString(json, KEY_REQUEST_ID, requestId)
        JsonHelper.putString(json, KEY_SUCCESSFUL_DOWNLOAD_TIME, successfulDownloadTime)
        JsonHelper.putString(json, KEY_DOWNLOAD_TIME, downloadTime)
        JsonHelper.putInt(json, KEY_EXPIRE_AGE_SEC, expireAgeSec)
        // The error is serialized only when one is set.
        error?.let {
            val errorJson = org.json.JSONObject()
            RsErrorJson.writeJson(it, errorJson)
            JsonHelper.putJson(json, KEY_ERROR, errorJson)
        }
        JsonHelper.putString(json, KEY_STATION_ID, stationId)
    }

    private fun writeMeta(json: MutableMap<String, JsonElement>) {
        JsonUtils.putString(json, KEY_LOCATION_ID, locationId)
        JsonUtils.putString(json, KEY_REQUEST_ID, requestId)
        JsonUtils.putString(json, KEY_SUCCESSFUL_DOWNLOAD_TIME, this.successfulDownloadTime)
        JsonUtils.putString(json, KEY_DOWNLOAD_TIME, this.downloadTime)
        JsonUtils.putInt(json, KEY_EXPIRE_AGE_SEC, this.expireAgeSec)
        error?.let {
            val errorJson = LinkedHashMap<String, JsonElement>()
            RsErrorJson.writeMpJson(it, errorJson)
            json.put(KEY_ERROR, JsonObject(errorJson))
        }
        JsonUtils.putString(json, KEY_STATION_ID, this.stationId)
    }

    fun readJson(json: JsonObject?) {
        // Location and request are validated before any other field changes, so an early return
        // leaves the remaining fields untouched.
        val locationId = JsonUtils.getString(json, KEY_LOCATION_ID,DEFAULT_LOCATION_ID)
        if (locationId == null) {
            ErrorReporter.report(IllegalStateException("locationId missing in weatherJson"))
            return
        }
        this.locationId = locationId
        val requestId = JsonUtils.getString(json, KEY_REQUEST_ID, DEFAULT_REQUEST_ID)
        if (requestId == null) {
            ErrorReporter.report(IllegalStateException("requestId missing in weatherJson"))
            return
        }
        this.requestId = requestId

        // An unexpected requestId is reported with its value attached, and reading stops before
        // the weather or times are loaded.
        ObjectUtil.assertTrue(requestId == "current" || requestId == "forecast" || requestId == "nowcasting", "Ouch!")
        if (requestId != "current" && requestId != "forecast" && requestId != "nowcasting") {
            ErrorReporter.setValue("requestId", requestId)
            ErrorReporter.report(IllegalStateException("unexpected requestId"))
            return
        }
        // The key's presence decides isWeatherLoaded, and the payload itself is taken by casting
        // the raw element.
        val weatherJson = JsonUtils.getObject(json, KEY_WEATHER)
        val weather = json?.get(KEY_WEATHER) as JsonObject?
        isWeatherLoaded = weatherJson != null
        if (isWeatherLoaded) doReadWeatherJson(weather)
        // Both times go through their setters, so loaded future timestamps are clamped as well.
        successfulDownloadTime = JsonUtils.getString(json, KEY_SUCCESSFUL_DOWNLOAD_TIME)
        downloadTime = JsonUtils.getString(json, KEY_DOWNLOAD_TIME)
        // A missing expire age reads as 0, which yields a 65 s download interval.
        expireAgeSec = JsonUtils.getInt(json, KEY_EXPIRE_AGE_SEC, 0)
        // The error is replaced only when the JSON has one, so an existing error survives a read
        // without one.
        JsonUtils.getObject(json, KEY_ERROR)?.let {
            error = RsErrorJson.readJson(it)
        }
        stationId = JsonUtils.getString(json, KEY_STATION_ID)
    }

    /**
     * Example: now = 1,000,000 and the string parses to 1,002,000, which exceeds 1,001,000, so it
     * is replaced with formatTime(now) and logged with a stack trace. A value of 1,000,500 falls
     * within the one-second tolerance and is kept. An empty string parses as 0 and is returned
     * unchanged.
     */
    private fun correctDownloadTime(downloadTimeString: String): String? {
        var result: String? = downloadTimeString
        val gmt = TimeUtil.getGmt()
        val downloadTime = if (TextUtils.isEmpty(downloadTimeString)) 0L else TimeUtil.downloadTimeToGmt(downloadTimeString)
        if (downloadTime != 0L && downloadTime > gmt + 1000) {
            val correctedTime = TimeUtil.formatTime(gmt)
            Log2.log("WeatherCacheRecord.correctDownloadTime(). Download time is in the future", "gmt=$gmt, downloadTime=$downloadTime, downloadTimeString=$downloadTimeString, correctedTime=$correctedTime, trace...\n${ObjectUtil.getStackTrace()}")
            result = correctedTime
        }
        return result
    }

    public override fun clone(): Any {
        // createCopy builds the subclass instance. The base metadata is then copied across, and
        // the error object is shared rather than duplicated.
        val result = createCopy()
        result.downloadTime = downloadTime
        result.successfulDownloadTime = successfulDownloadTime
        result.expireAgeSec = expireAgeSec
        result.error = error
        result.stationId = stationId
        result.isWeatherLoaded = isWeatherLoaded
        return result
    }

    interface Callback {
        fun run(record: WeatherCacheRecord?)
    }

    companion object {
        private const val DEFAULT_LOCATION_ID = ""
        private const val DEFAULT_REQUEST_ID = ""
        private const val DEFAULT_PROVIDER_ID = ""
        private const val DEFAULT_DOWNLOAD_INTERVAL_SEC = 30 * 60 // when the expire is not set we shall reschedule our re-download by this period
        private const val HTTP_CACHE_CAP_SEC = 65
        private const val KEY_LOCATION_ID = "locationId"
        private const val KEY_REQUEST_ID = "requestId"
        private const val KEY_SUCCESSFUL_DOWNLOAD_TIME = "successfulDownloadTime"
        private const val KEY_DOWNLOAD_TIME = "downloadTime"
        private const val KEY_EXPIRE_AGE_SEC = "expireAgeSec"
        private const val KEY_ERROR = "error"
        private const val KEY_STATION_ID = "stationId"
        protected const val KEY_WEATHER = "weatherModel"
        /**
         * One hour for "current" and "nowcasting", and eight hours for "forecast".
         */
        private const val CURRENT_WEATHER_AGE_EXPIRED_MS = 60 * 60 * 1000L
        private const val FORECAST_WEATHER_AGE_EXPIRED_MS = 8 * 60 * 60 * 1000L

        @JvmStatic
        fun downloadTimeToString(gmt: Long): String {
            return TimeUtil.formatTime(gmt)
        }

        /**
         * A null record yields null. Otherwise the record's own clone is cast back to
         * WeatherCacheRecord.
         */
        fun clone(record: WeatherCacheRecord?): WeatherCacheRecord? {
            var result: WeatherCacheRecord? = null
            if (record == null) return result
            result = record.clone() as WeatherCacheRecord
            return result
        }
    }
}
