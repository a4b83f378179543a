/*
 * Finds the cached weather record for a WeatherRequest, first in the manager's in-memory cache and
 * then in the JSON file named after the request's location, request id and provider. A record read
 * from disk is put into the memory cache, so the next lookup skips the file. All the work runs
 * inside doStart, which calls done() at once; callers read record, possibly null, after the task
 * finishes.
 */
package yo.lib.model.weather.cache

import engine.core.App
import engine.core.Log2
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.task.AsyncTask
import yo.lib.model.location.LocationUtil
import yo.lib.model.weather.WeatherManager
import yo.lib.model.weather.WeatherRequest
import java.io.File

/**
 * Finds the cache record of a request: the one in memory, else the one saved on disk, which is
 * then put into the cache. The record is null when there is neither.
 */
class WeatherCacheRecordLoadTask(val request: WeatherRequest) : AsyncTask() {
    var record: WeatherCacheRecord? = null
        private set

    override fun doStart() {
        val cache = WeatherManager.geti().cache
        var result = cache.getRecord(request, false)
        if (result == null) {
            result = readFile()
            if (result != null) {
                cache.putRecord(request, result, false, true)
            }
        }
        record = result
        done()
    }

    private fun readFile(): WeatherCacheRecord? {
        // The file name uses the same normalized location id and resolved provider as
        // buildCacheRecord, so file and record share one key.
        val name = WeatherCache.createCacheFileName(LocationUtil.normalizeIdNotNull(request.locationId), request.requestId, request.resolveServerProviderId())
        val file = File(WeatherCache.getCacheDir(App.geti().context), name)
        // A missing file, or a path that is not a plain file, means no record.
        if (!file.isFile) return null
        return try {
            // JSON whose top level is not an object gives null without a log entry.
            val json = JsonUtils.parse(file.readText()) as? JsonObject ?: return null
            val result = buildCacheRecord(request)
            result.readJson(json)
            result
        } catch (e: Exception) {
            Log2.error("WeatherCacheRecordLoadTask, file unreadable, " + file, e)
            null
        }
    }

    companion object {
        /** An empty record of the request's type. */
        @JvmStatic
        fun buildCacheRecord(request: WeatherRequest): WeatherCacheRecord {
            val locationId = LocationUtil.normalizeIdNotNull(request.locationId)
            val providerId = request.resolveServerProviderId()
            // Only "current" gets a current-weather record; every other request id, nowcasting
            // included, gets a forecast record.
            return if (request.requestId == "current") {
                CurrentWeatherRecord(locationId, request.requestId, providerId)
            } else {
                ForecastWeatherRecord(locationId, request.requestId, providerId)
            }
        }
    }
}
