/*
 * Caches a forecast as a list of linked WeatherInterval objects read from JSON, and writes it back
 * in the same "intervals" layout through both org.json and kotlinx maps. readForecastJson and
 * readNowcastingJson both lead into readWeatherJsonImpl. It takes provider, link and update time
 * from one object and the interval array from a second one, which may be the same object. Each
 * kept interval is chained to the next, and the last one is closed with a "finish" time. Interval
 * objects are handed out from a reusable pool indexed by myForecastPointCacheTail. Writing emits
 * the stored finish text so a later read can rebuild the last interval's end.
 */
package yo.lib.model.weather.cache

import lib.core.json.JsonHelper

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

import org.json.JSONArray
import org.json.JSONObject

import rs.lib.mp.ErrorReporter
import engine.core.Log2
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.time.TimeRange
import rs.lib.mp.time.TimeUtil

import yo.lib.model.location.weather.WeatherInterval
import yo.lib.model.weather.WeatherUtil
import yo.lib.model.weather.model.part.WeatherLink
import yo.lib.model.yodata.YoDate
import yo.lib.model.yodata.YoValue

class ForecastWeatherRecord(locationId: String, requestId: String, providerId: String?) : WeatherCacheRecord(locationId, requestId, providerId) {
    var intervals: MutableList<WeatherInterval> = ArrayList()
    var link: WeatherLink? = null
    /**
     * Replaced with a new YoDate on every read; getUpdateTime returns 0 while it is null.
     */
    private var myUpdateTime: YoDate? = null
    /**
     * Set only when the first interval's start and the last interval's end are both defined.
     */
    private var timeRange: TimeRange? = null
    /**
     * Parsed from the "finish" of the intervals node, which is separate from the per-interval
     * "finish".
     */
    var finish: Long = 0
    /**
     * Index of the next pooled interval to hand out; requestForecastInterval increments it on
     * every call.
     */
    private var myForecastPointCacheTail = 0
    private var myForecastIntervalCache: ArrayList<WeatherInterval> = ArrayList()
    var url: String? = null
    /**
     * The raw finish text is kept so that writes reproduce it exactly as it was read.
     */
    private var finishDateString: String? = null

    /**
     * Writes one object per interval with its formatted start and its weather fields. Only the
     * last object gets "finish", which readWeatherJsonImpl uses to set the last interval's end.
     */
    private fun pointsToJson(array: JSONArray) {
        val n = intervals.size
        for (i in 0 until n) {
            val point = intervals[i]
            val json = JSONObject()
            JsonHelper.put(json, "start", TimeUtil.formatTime(point.start))
            point.weather.writeJson(json)
            if (i == n - 1) {
                JsonHelper.put(json, "finish", finishDateString)
            }
            array.put(json)
        }
    }

    /**
     * Mirrors pointsToJson for the kotlinx map form.
     */
    private fun pointsToJsonList(list: MutableList<JsonElement>) {
        val n = intervals.size
        for (i in 0 until n) {
            val point = intervals[i]
            val intervalMap = mutableMapOf<String, JsonElement>()
            JsonUtils.putString(intervalMap, "start", TimeUtil.formatTime(point.start))
            point.weather.writeJson(intervalMap)
            if (i == n - 1) {
                JsonUtils.putString(intervalMap, "finish", finishDateString)
            }
            list.add(JsonObject(intervalMap))
        }
    }

    /**
     * Example: nodes starting 00:00, 03:00 and 06:00, with finish 09:00 on the last node, produce
     * intervals 00:00-03:00, 03:00-06:00 and 06:00-09:00, each linked to the next.
     */
    private fun readWeatherJsonImpl(json: JsonObject?, forecastJson: JsonObject?) {
        if (json == null) return
        url = (json["url"] as? JsonPrimitive)?.contentOrNull
        val providerNode = JsonUtils.getObjectByPath(json, "provider")
        sourceProviderId = JsonUtils.getString(providerNode, "id")
        val linkNode = JsonUtils.getObjectByPath(json, "link")
        // link is always replaced with a new WeatherLink, whether or not a "link" node exists.
        link = WeatherLink().apply { readJson(linkNode) }
        val updateTimeNode = JsonUtils.getObjectByPath(json, "updateTime")
        myUpdateTime = YoDate().apply { reflectJson(updateTimeNode) }
        val intervalsNode = JsonUtils.getObjectByPath(forecastJson, "intervals")
        val intervalsArray = JsonUtils.getElement(intervalsNode, "interval")
        var interval: WeatherInterval? = null
        var first = true
        var endNode: JsonObject? = null
        if (intervalsArray != null) {
            val intervals = ArrayList<WeatherInterval>()
            val intervalsArrayNotNull = intervalsArray
            val n = intervalsArrayNotNull.size
            for (i in 0 until n) {
                val pointNode = intervalsArrayNotNull[i] as JsonObject
                // endNode tracks the last raw node even if that node is skipped below, so the
                // final "finish" comes from the array's last element.
                endNode = pointNode
                val unknownTag = JsonUtils.getString(pointNode, "unknown")
                if (unknownTag != null) continue

                // The pooled interval is taken before the start check, so a node with an undefined
                // start uses up a pool slot without being added.
                val next = requestForecastIntervalFromNode(pointNode)
                next.requestId = requestId
                next.updateTime = this.myUpdateTime?.value ?: 0
                if (TimeUtil.isUndefined(next.start)) continue

                if (interval != null) {
                    // A gap longer than 86,400,000 ms (24 hours) is reported but still linked.
                    if (next.start - interval!!.start > 24 * 60 * 60 * 1000L) {
                        ErrorReporter.report(IllegalStateException("unexpectedly long interval"))
                    }
                    interval!!.end = next.start
                    interval!!.next = next
                    if (first) first = false
                }

                intervals.add(next)
                interval = next
            }

            // When no node was kept, the method returns before assigning, so the previous
            // intervals, timeRange and finish stay in place.
            if (endNode == null || intervals.isEmpty()) return

            // Every node was not skipped here, so intervals holds at least one entry.
            val first1 = intervals[0]

            // interval holds the last added entry; it is non-null here because intervals is not
            // empty.
            val last: WeatherInterval = interval ?: first1

            last.end = TimeUtil.parseTime(JsonUtils.getString(endNode, "finish"))

            // intervals is replaced before validation, so an undefined start or end still swaps
            // the list but leaves timeRange, finish and isWeatherLoaded unchanged.
            this.intervals = intervals
            if (TimeUtil.isUndefined(first1.start) || TimeUtil.isUndefined(last.end)) {
                Log2.error("ForecastWeather.update(), start or end time is missing")
                return
            }

            timeRange = TimeRange(first1.start, last.end)

            val finishTemp = JsonUtils.getString(intervalsNode, "finish")
            finishDateString = finishTemp
            finish = TimeUtil.parseTime(finishTemp)
            isWeatherLoaded = true
        }
    }

    // Reuses previously allocated intervals before creating new ones
    private fun requestForecastInterval(): WeatherInterval {
        // Only next is cleared on a reused entry; start, end and weather keep their old values
        // until the caller overwrites them. Example: with two pooled entries and tail 0, the first
        // two calls reuse them, the third allocates and appends, and the tail ends at 3.
        val result: WeatherInterval
        if (myForecastPointCacheTail < myForecastIntervalCache.size) {
            result = myForecastIntervalCache[myForecastPointCacheTail]
            result.next = null
        } else {
            result = WeatherInterval()
            myForecastIntervalCache.add(result)
        }
        myForecastPointCacheTail++
        return result
    }

    private fun requestForecastIntervalFromNode(node: JsonObject): WeatherInterval {
        val result = requestForecastInterval()
        // A node without "start" throws, and the exception propagates out of readWeatherJsonImpl
        // with the node's pretty-printed JSON in the message.
        val startTemp = JsonUtils.getString(node, "start")
            ?: throw RuntimeException("start missing, n...\n" + JsonUtils.toPrettyString(node))
        val start = TimeUtil.parseTime(startTemp)
        result.start = start
        result.weather.readJson(node)

        // When sky/precipitation/amount/value parses to a non-NaN float, it becomes the rate.
        // Intensity is derived from that rate only if readJson left intensity null.
        val skyPrecipitationNode = JsonUtils.getObjectByPath(node, "sky/precipitation")
        if (skyPrecipitationNode != null) {
            val precipitation = result.weather.sky.precipitation
            val amountNode = JsonUtils.getObjectByPath(skyPrecipitationNode, "amount")
            if (amountNode != null) {
                val value = JsonUtils.getString(amountNode, "value")
                if (value != null) {
                    val rainRate = JsonUtils.getFloat(amountNode, "value")
                    if (!rainRate.isNaN()) {
                        if (precipitation.intensity == null) {
                            precipitation.intensity = WeatherUtil.mapRainRateToIntensity(rainRate)
                        }
                        precipitation.rate = rainRate
                    }
                }
            }
        }

        // apply() runs only after the precipitation rate and intensity have been adjusted.
        result.weather.apply()
        return result
    }

    override fun createCopy(): WeatherCacheRecord {
        val result = ForecastWeatherRecord(this.locationId, this.requestId, this.providerId)
        // The new list holds the same WeatherInterval objects. link and myUpdateTime are shared
        // references, while timeRange is rebuilt.
        result.intervals = intervals.toMutableList()
        result.setProviderId(providerId)
        result.sourceProviderId = sourceProviderId
        result.link = link
        result.myUpdateTime = myUpdateTime
        result.finish = finish
        if (timeRange != null) {
            result.timeRange = TimeRange(timeRange!!.start, timeRange!!.end)
        }
        result.myForecastPointCacheTail = myForecastPointCacheTail
        // The pool copy contains the same interval objects, so both records' pools refer to shared
        // entries.
        result.myForecastIntervalCache = ArrayList(myForecastIntervalCache)
        result.finishDateString = finishDateString
        result.url = url
        return result
    }

    override fun doReadWeatherJson(json: JsonObject?) {
        readForecastJson(json)
    }

    fun getUpdateTime(): Long {
        return myUpdateTime?.value ?: 0
    }

    fun readForecastJson(forecastJson: JsonObject?) {
        readWeatherJsonImpl(forecastJson, forecastJson)
    }

    fun readNowcastingJson(json: JsonObject?, finishJson: JsonObject?) {
        // Intervals are read from finishJson when it is given, and from json otherwise.
        readWeatherJsonImpl(json, finishJson ?: json)
    }

    override fun toString(): String {
        return super.toString() + ": location=" + locationId + ", request=" + requestId + ", provider=" + myProviderId + ", hasWeather=" + intervals.isNotEmpty()
    }

    public override fun writeWeatherJson(jsonObject: JSONObject?) {
        // provider is built from providerId, not from sourceProviderId; format is always
        // "intervals".
        JsonHelper.put(jsonObject, "provider", YoValue(providerId, "id").toJson())
        JsonHelper.put(jsonObject, "link", link?.toJson())
        JsonHelper.put(jsonObject, "updateTime", myUpdateTime?.toJson())
        JsonHelper.put(jsonObject, "format", "intervals")
        val intervalsJson = JSONObject()
        val intervalsArray = JSONArray()
        pointsToJson(intervalsArray)
        JsonHelper.put(intervalsJson, "finish", finishDateString)
        JsonHelper.putArray(intervalsJson, "interval", intervalsArray)
        JsonHelper.put(jsonObject, "intervals", intervalsJson)
        JsonHelper.put(jsonObject, "url", url)
    }

    /**
     * Unlike the org.json variant, link and updateTime are left out entirely when they are null.
     */
    override fun writeWeatherJson(map: MutableMap<String, JsonElement>) {
        JsonUtils.putObject(map, "provider", YoValue(providerId, "id").toJsonObject())
        link?.let { JsonUtils.putObject(map, "link", it.toJsonObject()) }
        myUpdateTime?.let { JsonUtils.putObject(map, "updateTime", it.toJsonObject()) }
        JsonUtils.putString(map, "format", "intervals")
        val intervalsList = mutableListOf<JsonElement>()
        pointsToJsonList(intervalsList)
        val intervalsMap = mutableMapOf<String, JsonElement>()
        JsonUtils.putElement(intervalsMap, "interval", JsonArray(intervalsList))
        JsonUtils.putString(intervalsMap, "finish", finishDateString)
        JsonUtils.putObject(map, "intervals", JsonObject(intervalsMap))
        JsonUtils.putString(map, "url", url)
    }
}
