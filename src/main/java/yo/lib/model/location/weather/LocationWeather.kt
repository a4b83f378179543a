/*
 * Connects a location to the weather cache and the load tasks. Two paths reread a part of the
 * weather. A cache change event triggers a reread when its location id matches the location's
 * resolved id after normalizing both. A finishing load task also rereads its part. Either way
 * readRequest() refreshes current or forecast and marks the location's pending delta, and
 * location.apply() dispatches it. loadWeather() runs one task per request id inside a
 * CompositeTask, announced on onNewTask before it starts.
 */
package yo.lib.model.location.weather

import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.task.AsyncTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.TaskEvent
import yo.lib.model.location.Location
import yo.lib.model.location.LocationUtil
import yo.lib.model.weather.WeatherLoadTask
import yo.lib.model.weather.WeatherManager
import yo.lib.model.weather.WeatherRequest
import yo.lib.model.weather.cache.CurrentWeatherRecord
import yo.lib.model.weather.cache.ForecastWeatherRecord
import yo.lib.model.weather.cache.WeatherCache

/**
 * The weather of a location: current and forecast, read from the weather cache whenever the
 * cache changes for the location, and loaded through WeatherManager's load tasks.
 */
class LocationWeather(private val location: Location) {
    @JvmField
    val current = CurrentWeather()
    @JvmField
    val forecast = ForecastWeather(location)
    /** A weather load was launched for the location: a TaskEvent of the composite of its load tasks. */
    @JvmField
    val onNewTask = Signal<Event>()
    /** The last launched load task. */
    var weatherTask: WeatherLoadTask? = null
        private set
    /** The load in progress (the current and forecast load tasks together), null when none runs. */
    var loadTask: CompositeTask? = null
        private set

    private val onCacheChange = EventListener<Event> { e ->
        e as WeatherCache.WeatherChangeEvent
        // A location without a resolved id ignores cache events.
        val id = location.getResolvedId() ?: return@EventListener
        if (LocationUtil.normalizeIdNotNull(e.locationId) != LocationUtil.normalizeIdNotNull(id)) return@EventListener
        readRequest(e.requestId)
        location.apply()
    }

    init {
        WeatherManager.geti().cache.onWeatherChange.add(onCacheChange)
    }

    /** Loads current weather and forecast; [manual] asks for a fresh download. */
    fun loadWeather(manual: Boolean) {
        // Without a resolved id nothing is loaded and no task is announced.
        val id = location.getResolvedId() ?: return
        val composite = CompositeTask()
        composite.name = "LocationWeather.loadWeather(), id=$id"
        for (requestId in REQUEST_IDS) {
            val request = WeatherRequest(id, requestId)
            request.clientItem = location.clientItem
            request.manual = manual
            // A manual load both marks the request manual and skips the local cache.
            request.ignoreLocalCache = manual
            val task = WeatherLoadTask(request)
            task.onFinishCallback = AsyncTask.FinishCallback {
                // A task finishing after the location was disposed writes nothing into it.
                if (location.isDisposed) return@FinishCallback
                readRequest(requestId)
                location.apply()
            }
            // After the loop this holds the forecast task, the last one created.
            weatherTask = task
            // Either part may fail without cancelling the other.
            composite.add(task, true)
        }
        loadTask = composite
        // Only the still-current composite clears loadTask, so an older load that finishes late
        // doesn't clear a newer one.
        composite.onFinishSignal.add(EventListener { if (loadTask === composite) loadTask = null })
        onNewTask.dispatch(TaskEvent(TaskEvent.START, composite))
        composite.start()
    }

    /** Reads both parts from the cache again, as after another location was selected. */
    fun reload() {
        for (requestId in REQUEST_IDS) {
            readRequest(requestId)
        }
        // Unlike the listener paths, reload() doesn't call location.apply(), so this full weather
        // delta waits for the next apply.
        location.requestDelta().weather = LocationWeatherDelta().also { it.all = true }
    }

    private fun readRequest(requestId: String) {
        val id = location.getResolvedId()
        // Without a resolved id the record is null, which clears that part.
        val record = if (id == null) null else WeatherManager.geti().cache.getRecord(WeatherRequest(id, requestId), false)
        val delta = location.requestDelta()
        // The weather delta is created on first need and shared by both parts until the location
        // applies.
        val weatherDelta = delta.weather ?: LocationWeatherDelta().also { delta.weather = it }
        if (requestId == "current") {
            // A record of the other type is treated like no record.
            current.setRecord(record as? CurrentWeatherRecord)
            weatherDelta.current = true
        } else {
            forecast.setRecord(record as? ForecastWeatherRecord)
            weatherDelta.forecast = true
        }
    }

    fun dispose() {
        WeatherManager.geti().cache.onWeatherChange.remove(onCacheChange)
    }

    companion object {
        private val REQUEST_IDS = arrayOf("current", "forecast")
    }
}
