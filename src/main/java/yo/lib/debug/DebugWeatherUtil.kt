/*
 * Re-bases the timestamps in weather JSON onto a chosen moment. Each method copies the input into
 * mutable maps and computes one millisecond delta. It adds that delta to every time field it
 * handles and formats the results back as strings. The input JsonObject stays as it is, and a
 * rebuilt object is returned. The current-weather method takes its delta from observationTime, and
 * the forecast method takes it from the first interval's start.
 */
package yo.lib.debug

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.time.TimeUtil

object DebugWeatherUtil {

    @JvmStatic
    fun adjustCurrentDomStartTime(json: JsonObject, newTimeMs: Long): JsonObject {
        // All fields are written into this copy. A missing required object fails a checkNotNull
        // call below with IllegalStateException, so no partly adjusted result is returned.
        val map = json.toMutableMap()
        val observationTime = JsonUtils.getObjectByPath(json, "observationTime")
        val oldTimeMs = TimeUtil.parseTime(JsonUtils.getString(observationTime, "value"))
        // This delta moves observationTime onto newTimeMs. For example, an observation at 10:00
        // and a newTimeMs of 12:00 give +2 h, so a downloadTime of 09:55 becomes 11:55 below.
        val adjustDeltaMs = newTimeMs - oldTimeMs
        // Only the observation's own value is set to newTimeMs directly. downloadTime and
        // updateTime keep their distance from it by having the delta added.
        if (observationTime != null) {
            val observationTimeMap = observationTime.toMutableMap()
            JsonUtils.putString(observationTimeMap, "value", TimeUtil.formatTime(newTimeMs))
            map["observationTime"] = JsonObject(observationTimeMap)
        }
        var timeMs = TimeUtil.parseTime(JsonUtils.getString(json, "downloadTime"))
        var value = adjustDeltaMs + timeMs
        JsonUtils.putString(map, "downloadTime", TimeUtil.formatTime(value))
        timeMs = TimeUtil.parseTime(JsonUtils.getString(JsonUtils.getObjectByPath(json, "updateTime"), "value"))
        value = adjustDeltaMs + timeMs
        // updateTime is required here, and a document without it throws IllegalStateException.
        val updateTime = checkNotNull(JsonUtils.getObjectByPath(json, "updateTime"))
        val updateTimeMap = updateTime.toMutableMap()
        JsonUtils.putString(updateTimeMap, "value", TimeUtil.formatTime(value))
        map["updateTime"] = JsonObject(updateTimeMap)
        return JsonObject(map)
    }

    /**
     * Returns null for a null document. Otherwise it shifts every interval start, each optional
     * finish, downloadTime, intervals.finish and the values of updateTime, lastUpdateTime and
     * nextUpdateTime by one shared delta, so the gaps between all these times are kept.
     */
    @JvmStatic
    fun adjustForecastDomStartTime(forecastDom: JsonObject?, currentOffsetHours: Float): JsonObject? {
        if (forecastDom == null) return null
        val map = forecastDom.toMutableMap()
        val intervals = checkNotNull(JsonUtils.getObjectByPath(forecastDom, "intervals"))
        val intervalsMap = intervals.toMutableMap()
        map["intervals"] = JsonObject(intervalsMap)
        val interval = checkNotNull(JsonUtils.getElement(intervals, "interval"))
        val intervalList = interval.toMutableList()
        // The list is emptied and filled again by the loop below with shifted copies in the same
        // order. The original elements are still read from interval.
        intervalList.clear()
        JsonUtils.putElement(intervalsMap, "interval", JsonArray(intervalList))
        // The first interval anchors the delta, so an empty interval array throws
        // IndexOutOfBoundsException here.
        val firstInterval = interval[0] as JsonObject
        val firstIntervalStartMs = TimeUtil.parseTime(JsonUtils.getString(firstInterval, "start"))
        val forecastTimeOffset = TimeUtil.timeAtOffset(currentOffsetHours)
        // The delta is the normalized offset moment minus the normalized first start, less the
        // offset itself in milliseconds. For example, a currentOffsetHours of 2.5 subtracts
        // 9,000,000 ms.
        val forecastAdjustDelta = TimeUtil.normalizeTime(forecastTimeOffset) - TimeUtil.normalizeTime(firstIntervalStartMs) - (3600000L * currentOffsetHours).toLong()
        var n = interval.size
        for (i in 0 until n) {
            val x = interval[i] as JsonObject
            var timeMs = TimeUtil.parseTime(JsonUtils.getString(x, "start"))
            var value = forecastAdjustDelta + timeMs
            val adjusted = x.toMutableMap()
            JsonUtils.putString(adjusted, "start", TimeUtil.formatTime(value))
            intervalList.add(JsonObject(adjusted))
            // finish is optional for each interval, and an interval without it gets only a shifted
            // start.
            val finish = JsonUtils.getString(x, "finish")
            if (finish != null) {
                timeMs = TimeUtil.parseTime(finish)
                value = forecastAdjustDelta + timeMs
                JsonUtils.putString(adjusted, "finish", TimeUtil.formatTime(value))
            }
        }
        var timeMs = TimeUtil.parseTime(JsonUtils.getString(forecastDom, "downloadTime"))
        var value = forecastAdjustDelta + timeMs
        JsonUtils.putString(map, "downloadTime", TimeUtil.formatTime(value))
        timeMs = TimeUtil.parseTime(JsonUtils.getString(intervals, "finish"))
        value = forecastAdjustDelta + timeMs
        JsonUtils.putString(intervalsMap, "finish", TimeUtil.formatTime(value))
        timeMs = TimeUtil.parseTime(JsonUtils.getString(JsonUtils.getObjectByPath(forecastDom, "updateTime"), "value"))
        value = forecastAdjustDelta + timeMs
        val updateTime = checkNotNull(JsonUtils.getObjectByPath(forecastDom, "updateTime"))
        val updateTimeMap = updateTime.toMutableMap()
        JsonUtils.putString(updateTimeMap, "value", TimeUtil.formatTime(value))
        map["updateTime"] = JsonObject(updateTimeMap)
        timeMs = TimeUtil.parseTime(JsonUtils.getString(JsonUtils.getObjectByPath(forecastDom, "lastUpdateTime"), "value"))
        value = forecastAdjustDelta + timeMs
        val lastUpdateTime = checkNotNull(JsonUtils.getObjectByPath(forecastDom, "lastUpdateTime"))
        val lastUpdateTimeMap = lastUpdateTime.toMutableMap()
        JsonUtils.putString(lastUpdateTimeMap, "value", TimeUtil.formatTime(value))
        map["lastUpdateTime"] = JsonObject(lastUpdateTimeMap)
        timeMs = TimeUtil.parseTime(JsonUtils.getString(JsonUtils.getObjectByPath(forecastDom, "nextUpdateTime"), "value"))
        value = forecastAdjustDelta + timeMs
        val nextUpdateTime = checkNotNull(JsonUtils.getObjectByPath(forecastDom, "nextUpdateTime"))
        val nextUpdateTimeMap = nextUpdateTime.toMutableMap()
        JsonUtils.putString(nextUpdateTimeMap, "value", TimeUtil.formatTime(value))
        map["nextUpdateTime"] = JsonObject(nextUpdateTimeMap)
        return JsonObject(map)
    }
}
