/*
 * Loads weather for one WeatherRequest on the main thread, either by joining a task that is
 * already running for the same location, request id and provider, or by reading the cache record
 * and downloading only when the record is not fresh enough. doStart asks WeatherManager for such a
 * task first; if one is found, this task mirrors its progress and result, otherwise it registers
 * itself through handleWeatherTaskLaunch and starts a cache record load whose callback leads to
 * onCacheRecordReady and possibly downloadWeather. An optional one-shot timer fails the task after
 * timeoutMs, and the default of 0 starts no timer. doFinish detaches every listener, cancels an
 * unfinished download and stops the timer.
 */
package yo.lib.model.weather

import engine.core.App
import engine.core.Log2
import lib.core.json.JsonHelper
import org.json.JSONException
import org.json.JSONObject
import rs.lib.mp.Debug
import rs.lib.mp.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.TimeUtil
import rs.lib.mp.time.Timer
import yo.lib.model.weather.cache.WeatherCacheRecord
import yo.lib.model.weather.cache.WeatherCacheRecordLoadTask

class WeatherLoadTask(val request: WeatherRequest) : AsyncTask() {
    /**
     * Zero means no timeout; any other value arms the timer when a download starts or when joining
     * another task.
     */
    private var timeoutMs = DEFAULT_TIMEOUT

    /**
     * Set only when doStart found a running task with matching ids; its presence in doFinish also
     * marks this task as never registered with WeatherManager.
     */
    private var pendingTask: WeatherLoadTask? = null
    var downloadTask: WeatherDownloadTask? = null
        private set

    /**
     * Built on first access with the timeoutMs of that moment, so a later setTimeoutMs does not
     * change its delay; doFinish touches it too, so it is created even when no timeout is used.
     */
    private val timeoutTimer by lazy {
        val timer = Timer(timeoutMs, 1)
        timer.onTick.add(onTimeout)
        return@lazy timer
    }

    /**
     * The cache record arrives asynchronously, and a task cancelled meanwhile drops it instead of
     * going on to download.
     */
    private val onCacheRecordLoadFinish = object : AsyncTask.FinishCallback {
        override fun onFinish(event: TaskEvent) {
            if (this@WeatherLoadTask.isCancelled) {
                return
            }
            val task = event.task as WeatherCacheRecordLoadTask
            val record = task.record
            this@WeatherLoadTask.onCacheRecordReady(record)
        }
    }

    private val onPendingLoadProgress = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            e as TaskEvent
            progress(e.units, e.totalUnits)
        }
    }

    /**
     * A cancelled joined task cancels this one too if it is still running; otherwise this task
     * copies the joined task's error or finishes successfully with it.
     */
    private val onPendingLoadFinish = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val task = pendingTask!!
            if (task.isCancelled) {
                if (this@WeatherLoadTask.isRunning) {
                    this@WeatherLoadTask.cancel()
                }
                return
            }
            val error = task?.error
            if (error != null) {
                errorFinish(error)
            } else {
                done()
            }
        }
    }

    private val onWeatherDownloadProgress = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            if (this@WeatherLoadTask.isCancelled) return
            val event = (e as TaskEvent)
            progress(event.units, event.totalUnits)
        }
    }

    /**
     * The debug check and the cache update run before looking at the error or at cancellation, so
     * the cache sees every download result; an error is reported even if this task was cancelled
     * in the meantime.
     */
    private val onWeatherDownloadFinish = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val event = e as TaskEvent
            val task = event.task as WeatherDownloadTask
            checkWeather(task)
            WeatherManager.geti().cache.afterWeatherDownload(task)
            val error = task.error
            Log2.info("WeatherLoadTask.onWeatherDownloadFinish(), success=${task.isSuccess}, url=${task.url}")
            if (error != null) {
                errorFinish(error)
                return
            }

            if (isCancelled) return

            done()
        }
    }

    /**
     * A tick that comes after the task has stopped running is ignored; otherwise the task fails
     * with the translated "Update error" and the timeout value in its details.
     */
    private val onTimeout = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            Log2.info("WeatherLoadTask.onTimeout()")
            if (!this@WeatherLoadTask.isRunning) return
            val error = RsError("error", LocaleManager.translate("Update error"))
            error.setDetails("Timeout expired, ms=" + timeoutMs)
            errorFinish(error)
        }
    }

    /**
     * Tasks run on the main thread controller; a request without clientItem is only reported, and
     * construction goes on.
     */
    init {
        threadController = App.geti().mainThreadController
        name = "WeatherLoadTask, request=" + request.requestId
        label = LocaleManager.translate("Updating weather")
        if (request.clientItem == null) {
            ErrorReporter.setValue("request", "" + request.toString())
            ErrorReporter.report(IllegalStateException("clientItem missing"));
        }
    }

    // In debug builds, fails on unexpected cloud or precipitation values in a forecast
    private fun checkWeather(task: WeatherDownloadTask) {
        val weatherJson = task.jsonObject
        val url = task.url
        if (!Debug.enabled) {
            return;
        }

        if ("forecast" != task.request.requestId) {
            return;
        }


        // Only the weather/intervals/interval array is walked; if it is missing, the check ends
        // quietly.
        val intervals = JsonHelper.getJson(JsonHelper.findJson(weatherJson, "weather"), "intervals", false)
        val intervalArray = JsonHelper.getArray(intervals, "interval", false)
        if (intervalArray == null) {
            return;
        }
        val length = intervalArray.length()
        for (i in 0 until length) {
            val item: JSONObject?
            try {
                item = intervalArray[i] as JSONObject;
            } catch (e: JSONException) {
                Log2.error(e);
                // A non-object entry is logged and ends the loop rather than failing the check.
                break;
            }
            // Intervals with no clouds value or no intensity attribute pass; only values outside
            // the listed sets throw.
            val sky = JsonHelper.getAttr(JsonHelper.getJson(item, "sky/clouds", false), "value")
            if (sky != null && sky != "clear" && sky!= "fair" && sky != "partlyCloudy" && sky != "mostlyCloudy" && sky != "overcast") {
                throw RuntimeException("unexpected cloud value, value=\"" + sky + "\"\nurl=" + url);
            }

            val precipitation = JsonHelper.getJson(item, "sky/precipitation", false);
            if (precipitation != null) {
                val value = JsonHelper.getAttr(precipitation, "intensity");
                if (value != null && value != "unknown" && value!= "heavy" && value != "regular" && value != "light") {
                    throw RuntimeException("unexpected intensity value, value=\"" + value + "\"\nurl=" + url);
                }
            }
        }
    }

    /**
     * The timer starts before the download, so the timeout covers the network time.
     */
    private fun downloadWeather() {
        log("downloadWeather:")

        if (timeoutMs != 0L) {
            startTimeoutTimer()
        }

        var task = WeatherDownloadTask(request)
        // Chains the download's construction stack to this task's, so a failure can be traced back
        // to where the load was created.
        task.constructionStack!!.initCause(this.constructionStack)
        task.name = "WeatherDownloadTask from WeatherLoadTask, requestId=" + request.requestId
        task!!.onProgressSignal.add(onWeatherDownloadProgress)
        task!!.onFinishSignal.add(onWeatherDownloadFinish)
        // Kept so doFinish can remove its listeners and cancel it if it is still running.
        downloadTask = task
        task.start()
    }

    private fun onCacheRecordReady(record: WeatherCacheRecord?) {
        var updated = false
        if (record != null) {
            updated = record.isUpdated
            // A record not marked updated still counts as updated within downloadDelay of its
            // download, e.g. delay 60000 and a download 20000 ms ago gives downloadTime + 60000 >
            // now.
            if (!updated && request.downloadDelay != 0L) {
                val downloadTime = record.downloadTimeAsDate
                if (!TimeUtil.isUnset(downloadTime)) {
                    updated = downloadTime + request.downloadDelay > TimeUtil.now()
                    if (updated) Log2.info("WeatherLoadTask, updated is true because of downloadDelay")
                }
            }
            // A manual request shortly after the last download is not repeated
            if (request.manual && TimeUtil.now() - record.downloadTimeAsDate < 5000L) {
                done()
                return
            }
            // An updated record without an error ends the task with no download unless the request
            // ignores the local cache; a null record always falls through.
            if (updated && record.error == null && !request.ignoreLocalCache) {
                done()
                return
            }
        }

        val app = App.geti()
        // With no network the task fails as "noConnection" before any timer is started.
        if (!app.isNetworkAvailable()) {
            errorFinish(RsError("noConnection", "No connection"))
            return
        }

        val message =
            "WeatherLoadTask before downloadWeather(), ignoreLocalCache=" + request.ignoreLocalCache + ", record=" + record + ", error=" + record?.error + ", record.nextUpdateTime=" + TimeUtil.format(record?.nextDownloadGmt ?: 0) + ", gmtNow=" + TimeUtil.format(
                TimeUtil.now()
            )
        Log2.log(message)

        downloadWeather()
    }

    private fun startTimeoutTimer() {
        // Callers check timeoutMs first, so zero here means a caller broke that rule; reset then
        // start restarts the countdown on each call.
        if (timeoutMs == 0L) throw RuntimeException("myTimeoutMs is 0")

        timeoutTimer.reset()
        timeoutTimer.start()
    }

    override fun doFinish(e: TaskEvent) {
        log("doFinish")
        downloadTask?.let {
            it.onProgressSignal.remove(onWeatherDownloadProgress)
            it.onFinishSignal.remove(onWeatherDownloadFinish)
            if (!it.isFinished) it.cancel()
        }
        timeoutTimer.onTick.remove(onTimeout)
        timeoutTimer.stop()
        // Only a task that registered itself through handleWeatherTaskLaunch reports its finish to
        // WeatherManager; a joining task just unhooks from the task it followed.
        if (pendingTask == null) {
            WeatherManager.geti().handleWeatherTaskFinish(e)
        } else {
            pendingTask!!.onProgressSignal.remove(onPendingLoadProgress);
            pendingTask!!.onFinishSignal.remove(onPendingLoadFinish);
            pendingTask = null;
        }

        downloadTask = null
    }

    /**
     * Unlike onCacheRecordReady, this check does not allow for downloadDelay, so a record made
     * fresh only by that delay still counts as needing a load.
     */
    override fun doNeed(): Boolean {
        if (request.ignoreLocalCache) return true
        val record = WeatherManager.geti().cache.getRecord(request, false)
        return record == null || !record.isUpdated || record.error != null
    }

    override fun doStart() {
        log("doStart: %s", request)
        // Fails when called off the main thread, since WeatherManager's task lookup and
        // registration expect it.
        App.geti().checkThread()

        val task = WeatherManager.geti().findWeatherTask(request.locationId, request.requestId, request.providerId)
        if (task != null) {
            // A joining task arms its own timer, so it can time out even while the task it follows
            // keeps running.
            if (timeoutMs != 0L) startTimeoutTimer();
            pendingTask = task
            pendingTask!!.onProgressSignal.add(onPendingLoadProgress)
            pendingTask!!.onFinishSignal.add(onPendingLoadFinish)
            return
        }
        WeatherManager.geti().handleWeatherTaskLaunch(this)
        val task2 = WeatherCacheRecordLoadTask(request);
        task2.onFinishCallback = onCacheRecordLoadFinish
        task2.start()
    }

    /**
     * Takes effect only when set before the timer is first used, i.e. before the task starts.
     */
    fun setTimeoutMs(value: Long) {
        timeoutMs = value
    }

    override fun toString(): String {
        return "[WeatherLoadTask] " + request.toString() + ", uin=" + uin
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 0L
    }
}
