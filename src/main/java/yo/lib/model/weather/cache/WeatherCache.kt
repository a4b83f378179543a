/*
 * Keeps weather records in memory, keyed by location, request kind and provider, and writes them
 * as JSON files under the app cache directory. afterWeatherDownload sends each finished download
 * to the error or the success handler. The success path parses "weather" (and an optional
 * "nowcasting") into records, stamps their download time and HTTP max-age in updateCache, stores
 * them and fires onWeatherChange. Changed records are flagged save-pending, and the main-looper
 * validate action is invalidated; it purges expired records and then starts a SaveTask. At most
 * one save task is tracked at a time, and a save requested meanwhile is replayed when that task
 * finishes. Most public entry points throw or assert unless called on the main thread.
 */
package yo.lib.model.weather.cache

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import engine.core.App
import rs.lib.mp.thread.InvalidateAction
import lib.core.json.JsonHelper
import rs.lib.mp.event.Signal
import org.json.JSONObject
import rs.lib.mp.Debug
import rs.lib.mp.ErrorReporter
import engine.core.Log2
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.json.JsonUtils
import rs.lib.mp.loader.LoadTaskFactory
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.util.ObjectUtil
import yo.lib.model.location.LocationInfoCollection
import yo.lib.model.location.LocationUtil
import yo.lib.model.location.StationInfo
import yo.lib.model.weather.WeatherDownloadTask
import yo.lib.model.weather.WeatherRequest
import yo.lib.model.weather.WeatherUpdater

class WeatherCache {
    /**
     * Dispatched with a WeatherChangeEvent after a download succeeds or fails, after
     * putRecord(record), and after putRecord with isRestoring set.
     */
    var onWeatherChange: Signal<Event> = Signal()
    /**
     * Dispatched from SaveTask.doStart with a TaskEvent.START before any file is written.
     */
    @JvmField
    var onSaveTaskLaunch: Signal<Event> = Signal()

    /**
     * Set when save() is called while a save task is running; onSaveTaskFinish reads and clears it
     * to start a follow-up task.
     */
    private var myIsSavePending: Boolean = false
    /**
     * Keys come from createCacheKey. Being a ConcurrentHashMap, its key view can be iterated while
     * purgeRecords removes entries without throwing ConcurrentModificationException.
     */
    private val myRecordMap: MutableMap<String, WeatherCacheRecord> = ConcurrentHashMap<String, WeatherCacheRecord>()
    /**
     * Starts at zero, so the first purgeRecords call always passes the once-a-day throttle.
     */
    private var myLastPurgeGmt: Long = 0
    /**
     * Non-null from the moment save() starts a task until onSaveTaskFinish sees no pending work;
     * save() uses it as the busy guard.
     */
    private var myRunningSaveTask: AsyncTask? = null

    /**
     * Purging runs before saving, so records removed as expired are not collected by
     * findRecordsToSave.
     */
    private val onValidate = Runnable {
        purgeRecords()
        save()
    }

    private val myValidateAction = InvalidateAction(onValidate, "WeatherCache.validate", App.geti().looper)

    /**
     * Clears isSavePending on each record as soon as it is collected. A record changed again after
     * this call is flagged afresh and picked up by the next save. For example, with 5 records and
     * 2 pending, it returns those 2 and leaves none pending.
     */
    private fun findRecordsToSave(): List<WeatherCacheRecord> {
        val map = myRecordMap
        val result = ArrayList<WeatherCacheRecord>(map.size)
        for (key in map.keys) {
            val record = map[key] as WeatherCacheRecord
            if (record.isSavePending) {
                result.add(map[key] as WeatherCacheRecord)
                record.isSavePending = false
            }
        }
        log("findRecordsToSave: total=" + map.size + ", updated=" + result.size)
        return result
    }

    private fun log(message: String) {
        Log2.log(LOG_TAG, message)
    }

    /**
     * getRecord with optional=true builds and stores a record when none is cached yet, so the
     * error and the attempt time are kept and later saved. The change event is dispatched even
     * when no record is available.
     */
    private fun onWeatherDownloadError(task: WeatherDownloadTask) {
        val request = task.request
        val error: RsError? = task.error
        val downloadTime = TimeUtil.now()

        val record = getRecord(request, true)
        if (record != null) {
            record.error = error
            record.setDownloadTime(downloadTime)

            record.stationId = request.stationId
            record.isSavePending = true
        }

        myValidateAction.invalidate()

        // The event carries the provider id as given in the request, not the resolved server id
        // used for the key.
        val event = WeatherChangeEvent(request.locationId, request.requestId, request.providerId)
        onWeatherChange.dispatch(event)
    }

    private fun onWeatherDownloadSuccess(request: WeatherRequest, json: JSONObject, mpJson: JsonObject) {
        val requestId = request.requestId
        val locationId = request.locationId
        val weatherJ = JsonHelper.getJsonObject(json, "weather")
        val weatherJo = JsonUtils.getObject(mpJson, "weather")
        val providerJ = JsonHelper.getJsonObject(weatherJ, "provider")
        val providerId = JsonHelper.getString(providerJ, "id")
        // Station info is parsed only for "current" responses; for other request ids it stays
        // null.
        val stationJo: StationInfo? = if (ObjectUtil.equals(requestId, "current")) {
            val stationJ = JsonUtils.getObject(weatherJo, "station")
            StationInfo.fromJson(stationJ)
        } else {
            null
        }

        // A response without a provider id is reported and then thrown out of
        // afterWeatherDownload, so no record is cached.
        if (providerId == null) {
            ErrorReporter.report("request", request.toString())
            throw IllegalStateException("serverProviderId is null")
        }

        // Location server info is updated before request.resolveServerProviderId() is called
        // below, and that call supplies the provider part of the record key.
        updateServerLocationInfo(request, providerId, stationJo)

        val normalizedProviderId = request.resolveServerProviderId()
        // The normalized location id is the one stored in the record and later used by putRecord
        // to build the key.
        val locationKey = LocationUtil.normalizeIdNotNull(request.locationId)
        when (requestId) {
            "current" -> {
                val record: WeatherCacheRecord = CurrentWeatherRecord(locationKey, requestId, normalizedProviderId)
                record.readWeatherJson(weatherJo)
                updateCache(request, mpJson, record)

                // Nowcasting data in a "current" response is stored as a separate forecast-type
                // record under request id "nowcasting". It is built from both the weather and the
                // nowcasting objects and uses the original request's provider id.
                val nowcastingJo = JsonUtils.getObject(mpJson, "nowcasting")
                if (nowcastingJo != null) {
                    val rq = WeatherRequest(locationId, "nowcasting")
                    rq.providerId = request.providerId
                    val forecastRecord = ForecastWeatherRecord(locationKey, "nowcasting", normalizedProviderId)
                    forecastRecord.readNowcastingJson(weatherJo, nowcastingJo)
                    updateCache(rq, mpJson, forecastRecord)
                }
            }

            "forecast" -> {
                val record = ForecastWeatherRecord(locationKey, requestId, normalizedProviderId)
                record.readForecastJson(weatherJo)

                val updateTime = record.getUpdateTime()
                val gmt = TimeUtil.now()
                // 172800000 ms is the two days named in the log. A staler forecast is only logged
                // and is still cached.
                if (gmt - updateTime > 172800000L) {
                    Log2.log("ForecastWeatherRecord update time is older than 2 days, updateTime=" + updateTime + ", gmt=" + gmt)
                }

                updateCache(request, mpJson, record)
            }

            else -> throw IllegalArgumentException("Unknown request type $requestId")
        }

        // The single invalidation covers both records stored by the "current" branch.
        myValidateAction.invalidate()
        val event = WeatherChangeEvent(locationId, requestId, providerId)
        onWeatherChange.dispatch(event)
    }

    /**
     * Removes records whose last download time is older than their expiry: forecast records after
     * 432000000 ms, all other request ids after 86400000 ms. For example, a forecast downloaded
     * 259200000 ms ago is kept, while a "current" record downloaded 90000000 ms ago is removed.
     */
    private fun purgeRecords() {
        ObjectUtil.assertThread()
        if (System.currentTimeMillis() - myLastPurgeGmt < 86400000L) {
            // Do not call too often
            return
        }

        log("purgeRecords: ")
        val map = myRecordMap
        var purgedCount = 0
        val keySet = map.keys
        for (key in keySet) {
            val record = map[key] as WeatherCacheRecord
            val expirationMs: Long = if (record.requestId == "forecast") {
                FORECAST_WEATHER_EXPIRATION_MS
            } else {
                // Any requests like "nowcasting", other than 'current' and 'forecast'
                // will become 'current' expiration time.
                CURRENT_WEATHER_EXPIRATION_MS
            }

            // A record is kept only while its age is strictly below the expiry; an age exactly
            // equal to it is purged.
            if (System.currentTimeMillis() - record.downloadTimeAsDate < expirationMs) {
                // Not expired
                continue
            }
            log("purgeRecords: purging $key")
            map.remove(key)
            purgedCount++
        }

        // The throttle time is stamped after the pass, so the next purge runs no sooner than a day
        // after this one finished.
        myLastPurgeGmt = System.currentTimeMillis()

        Log2.info(LOG_TAG, "purgeRecords: purged " + purgedCount + ". Record count " + map.size)
    }

    /**
     * Must run on the main thread. If a task is already running it only sets the pending flag, and
     * onSaveTaskFinish then starts another pass with whatever is still flagged.
     */
    private fun save() {
        Log2.info(LOG_TAG, "WeatherCache.save()")

        if (!App.geti().isMainThread) {
            throw RuntimeException("Not main thread")
        }
        if (myRunningSaveTask != null) {
            log("save: Attempt to save while saving")
            myIsSavePending = true
            return
        }
        // Collecting the records clears their pending flags now, even before the task writes
        // anything.
        val task: AsyncTask = SaveTask(findRecordsToSave())
        task.setName("myRunningSaveTask")
        task.onFinishSignal.add(onSaveTaskFinish)
        try {
            task.start()
        } catch (e: OutOfMemoryError) {
        }

        myRunningSaveTask = task
    }

    /**
     * Builds one text task per record at construction time. Each task gets the absolute path of
     * getCacheDir/createCacheFileName and the record's serialized JSON, and the composite task
     * runs all of them.
     */
    private inner class SaveTask internal constructor(myRecords: List<WeatherCacheRecord>) : CompositeTask() {
        init {
            val app = App.geti()
            val context = app.context
            val recordCount = myRecords.size

            for (i in 0 until recordCount) {
                val record = myRecords[i]
                val cacheDir = getCacheDir(context)
                val cacheFileName = createCacheFileName(record)
                val file = File(cacheDir, cacheFileName)
                // Creates the weather cache directory if it does not exist, before the file's task
                // is added.
                file.parentFile?.mkdirs()
                val json: JsonObject = record.toMpJson()
                val data = JsonUtils.stringify(json)
                val loadTask = LoadTaskFactory.createTextTask(file.absolutePath, data)
                add(loadTask)
            }
        }

        /**
         * Announces the launch before the child tasks start.
         */
        override fun doStart() {
            onSaveTaskLaunch.dispatch(TaskEvent(TaskEvent.START, this))
            super.doStart()
        }
    }

    /**
     * Applies the HTTP cache age and download timestamps to a freshly parsed record and stores it.
     * If "httpHeaders" is absent it logs and returns, so the record is never put into the map. For
     * maxAge "3600", expireAgeSec becomes 3600; for "200000" it is capped to 86400. A missing or
     * non-numeric value is reported and leaves -1.
     */
    private fun updateCache(request: WeatherRequest, mpJson: JsonObject, record: WeatherCacheRecord) {
        val gmt = TimeUtil.now()

        val httpHeaders = JsonUtils.getObject(mpJson, "httpHeaders")
        if (httpHeaders == null) {
            Log2.log("WeatherCache.this.fillResponse(), httpHeaders missing")
            return
        }
        var maxAgeSec = -1
        val maxAge = httpHeaders["maxAge"]?.jsonPrimitive
        val maxAgeString = maxAge?.contentOrNull
        if (maxAge != null && maxAgeString != null) {
            try {
                maxAgeSec = Integer.parseInt(maxAgeString)
            } catch (e: NumberFormatException) {
                ErrorReporter.report(IllegalStateException("WeatherCacheNodeAccess.getHttpCacheAgeSec(), maxAge number format error"))
            }
        } else {
            ErrorReporter.report(IllegalStateException("WeatherCacheNodeAccess.getHttpCacheAgeSec(), maxAge missing"))
        }
        if (maxAgeSec > MAX_AGE_LIMIT_SEC) {
            Log2.log("WeatherCache, maxAgeSec is too large", "maxAgeSec=$maxAgeSec")
            maxAgeSec = MAX_AGE_LIMIT_SEC
        }
        if (WeatherUpdater.TRACE) {
            Log2.log("WeatherCache.update(), before record.setDownloadTime(), locationId=" + request.locationId + ", requestId=" + request.requestId + ", providerId=" + request.providerId + ", gmt=" + gmt + ", gmt.toString()=" + WeatherCacheRecord.downloadTimeToString(gmt))
        }

        // A successful download clears any error left from an earlier failed attempt.
        record.error = null
        record.setSuccessfulDownloadTime(gmt)
        record.setDownloadTime(gmt)
        record.expireAgeSec = maxAgeSec

        record.stationId = request.stationId
        record.isSavePending = true
        // Passes false for both flags, so no invalidation or event happens here; isSavePending was
        // set just above, and the caller invalidates and dispatches afterwards.
        putRecord(request, record, false, false)
    }

    /**
     * Copies the provider id, and for "current" also the station, from the response into the
     * location's server info. This happens only when the request did not already name them.
     * Nothing happens if the location is unknown to LocationInfoCollection.
     */
    private fun updateServerLocationInfo(request: WeatherRequest, providerId: String?, info: StationInfo?) {
        val locationId = request.locationId
        val requestId = request.requestId
        val locationInfo = LocationInfoCollection.geti().get(locationId)
        if (locationInfo == null) {
            Log2.log("WeatherManager.updateLocationInfo(), info missing, id=$locationId")
            return
        }

        val serverInfo = locationInfo.serverInfo
        if (ObjectUtil.equals("current", requestId)) {
            if (request.providerId == null) {
                serverInfo.setProviderId("current", providerId)
            }

            if (request.stationId == null) {
                serverInfo.setStationInfo(info)
            }
        } else if (ObjectUtil.equals("forecast", requestId)) {
            if (request.providerId == null) {
                serverInfo.setProviderId("forecast", providerId)
            }
        }

        // The location is applied with a server delta only when the server info reports itself
        // invalid after these updates.
        if (serverInfo.isInvalid) {
            if (WeatherUpdater.TRACE) {
                Log2.log("WeatherCache.updateServerLocationInfo(), before serverInfo.apply(), locationId=$locationId")
            }
            serverInfo.apply()

            locationInfo.requestDelta().server = true
            locationInfo.apply()
        }
    }

    /**
     * Cancelled tasks are ignored before the thread check, so they are dropped on any thread.
     */
    fun afterWeatherDownload(task: WeatherDownloadTask) {
        if (task.isCancelled) {
            return
        }
        val app = App.geti()
        if (!app.isMainThread) {
            throw RuntimeException("Not main thread")
        }
        val request = task.request

        val locationId = request.locationId
        val requestId = request.requestId
        val providerId = request.providerId

        val json = task.jsonObject
        val root = task.mpJson?.jsonObject

        if (WeatherUpdater.TRACE) {
            Log2.log("WeatherCache.update(), locationId=$locationId, requestId=$requestId, providerId=$providerId")
        }

        val error: RsError? = task.error
        // Any task error goes to the error path, even if a partial response exists.
        if (error != null) {
            onWeatherDownloadError(task)
            return
        }

        // In debug builds a missing response is thrown; otherwise it is logged and the download is
        // dropped without touching the cache.
        if (json == null) {
            val details = "url=" + task.url + ", error=" + error + ", task.cancelled=" + task.isCancelled
            if (Debug.isDebug) {
                throw RuntimeException("WeatherCache.update(), response is null\n" + details)
            }
            Log2.log("WeatherCache.update(), response is null", details)
            return
        }

        if (root == null) {
            val details = "url=" + task.url + ", error=" + error + ", task.cancelled=" + task.isCancelled
            if (Debug.isDebug) {
                throw RuntimeException("WeatherCache.update(), response is null\n" + details)
            }
            Log2.log("WeatherCache.update(), response is null", details)
            return
        }

        // The raw response, the task's data and the URL are included in the report so a response
        // without "weather" can be inspected.
        val weatherJo = JsonUtils.getObject(root, "weather")
        if (weatherJo == null) {
            ErrorReporter.report(IllegalStateException("weather is null, response...\n" + json.toString() + ", response.data...\n" + task.debugGetData() + "\nurl=" + task.url))
            return
        }

        onWeatherDownloadSuccess(request, json, root)
    }

    /**
     * Loads the record through WeatherCacheRecordLoadTask, not from the in-memory map. The
     * optional callback receives task.record when the task finishes.
     */
    fun asyncRequestRecord(request: WeatherRequest, callback: WeatherCacheRecord.Callback?) {
        val task = WeatherCacheRecordLoadTask(request)
        val onFinish: AsyncTask.FinishCallback = object : AsyncTask.FinishCallback {
            override fun onFinish(e: TaskEvent) {
                val record = task.record
                callback?.run(record)
            }
        }
        task.onFinishCallback = onFinish
        task.start()
    }

    /**
     * Get request record from this cache.
     *
     * @param optional if set to true, a new record is built from the request when it is missing
     */
    fun getRecord(request: WeatherRequest, optional: Boolean): WeatherCacheRecord? {
        val providerId = request.resolveServerProviderId()

        if (!App.geti().isMainThread) {
            throw RuntimeException("Not main thread")
        }
        val key = createCacheKey(request.locationId, request.requestId, providerId)
        val map = myRecordMap
        if (map.containsKey(key)) {
            // the record is already loaded
            return map[key]
        }
        var record = map[key]
        if (record == null && optional) {
            // when the record is missing, we create it from request immediately
            record = WeatherCacheRecordLoadTask.buildCacheRecord(request)
            map[key] = record
        }
        return record
    }

    /**
     * Fills weather cache for the request's location with given record.
     */
    fun putRecord(request: WeatherRequest, record: WeatherCacheRecord, markRecordAsUpdated: Boolean, isRestoring: Boolean): WeatherCacheRecord {
        ObjectUtil.assertThread()
        val providerId = request.resolveServerProviderId()
        val locationId = LocationUtil.normalizeIdNotNull(request.locationId)
        val key = createCacheKey(locationId, request.requestId, providerId)
        myRecordMap[key] = record
        if (markRecordAsUpdated) {
            record.isSavePending = true
            myValidateAction.invalidate()
        }

        if (isRestoring) {
            val event = WeatherChangeEvent(locationId, request.requestId, providerId)
            onWeatherChange.dispatch(event)
        }
        return record
    }

    /**
     * Keys the record by its own ids and always dispatches a change event. It neither flags the
     * record for saving nor schedules validation.
     */
    fun putRecord(record: WeatherCacheRecord) {
        ObjectUtil.assertThread()
        val key = createCacheKey(LocationUtil.normalizeIdNotNull(record.locationId), record.requestId, record.providerId)
        myRecordMap[key] = record

        val event = WeatherChangeEvent(record.locationId, record.requestId, record.providerId)
        onWeatherChange.dispatch(event)
    }

    /**
     * Detaches itself from the finished task. If saves were requested while it ran, it starts a
     * new SaveTask with the still-pending records and keeps tracking that one. Otherwise it clears
     * the busy guard.
     */
    private val onSaveTaskFinish: EventListener<Event> = object : EventListener<Event> {
        override fun onEvent(e: Event) {
            Log2.log("WeatherCache.onSaveTaskFinish()")
            val task = myRunningSaveTask
            if (task != null) {
                task.onFinishSignal?.remove(this)
            }
            if (myIsSavePending) {
                // restart save task for the records which were marked as unsaved
                // while the previous task was running.
                myIsSavePending = false
                log("restarting save task ...")
                val newTask: AsyncTask = SaveTask(findRecordsToSave())
                newTask.setName("myRunningSaveTask")
                newTask.onFinishSignal.add(this)
                try {
                    newTask.start()
                } catch (e: OutOfMemoryError) {
                    Log2.log("WeatherCache, myRunningSaveTask.start(), OutOfMemory")
                }
                myRunningSaveTask = newTask
            } else {
                myRunningSaveTask = null
            }
        }
    }

    /**
     * providerId may be null when the originating request had none.
     */
    class WeatherChangeEvent(var locationId: String, var requestId: String, var providerId: String?) : Event("change")

    companion object {

        /**
         * 86400 s caps the HTTP max-age at one day; 432000000 ms is five days and 86400000 ms is
         * one day for purging.
         */
        private const val MAX_AGE_LIMIT_SEC = 86400
        private const val FORECAST_WEATHER_EXPIRATION_MS = 432000000L
        private const val CURRENT_WEATHER_EXPIRATION_MS = 86400000L
        private const val LOG_TAG = "WeatherCache"
        const val CACHE_FILE_EXTENSION = ".json"

        fun createCacheFileName(record: WeatherCacheRecord): String {
            return createCacheFileName(record.locationId, record.requestId, record.providerId)
        }

        @JvmStatic
        fun createCacheFileName(locationId: String, requestId: String, providerId: String?): String {
            val key = createCacheKey(locationId, requestId, providerId)
            if (key.startsWith("gn:")) {
                return key.replace("gn:", "") + CACHE_FILE_EXTENSION
            } else {
                return key + CACHE_FILE_EXTENSION
            }
        }

        /**
         * Joins LocationUtil.stripGn(locationId), the request id and, when non-null, the provider
         * id with underscores. For example, ids "loc", "forecast" and "p" give stripGn("loc") +
         * "_forecast_p", and a null provider omits the last part.
         */
        fun createCacheKey(locationId: String, requestId: String, providerId: String?): String {
            var result = LocationUtil.stripGn(locationId) + "_" + requestId
            if (providerId != null) {
                result += "_$providerId"
            }
            return result
        }

        @JvmStatic
        fun getCacheDir(context: Context): File {
            return File(context.cacheDir, "weather")
        }
    }
}
