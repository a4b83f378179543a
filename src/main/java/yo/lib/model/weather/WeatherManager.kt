/*
 * Keeps one WeatherManager per running App, which tracks the weather load tasks in flight, the
 * default provider for each request kind and the first home's providers, and saves the last two to
 * JSON. Task code reports each launch and finish through handleWeatherTaskLaunch and
 * handleWeatherTaskFinish. These keep runningTasks current, so findWeatherTask can spot a load
 * already under way, and they pass the events on to listeners. Provider changes only set
 * isProviderChanged, and onProviderChange fires when apply() is called, so several changes in a
 * row give a single event.
 */
package yo.lib.model.weather

import engine.core.App
import lib.core.json.JsonHelper
import org.json.JSONObject
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.task.TaskEvent
import rs.lib.util.ObjectUtil
import yo.lib.model.location.LocationUtil
import yo.lib.model.weather.cache.WeatherCache

/**
 * The weather of all locations: the cache, the weather load tasks running now (one per location,
 * request and provider) and the user's default providers, kept in the options' "weather" node.
 */
class WeatherManager {
    @JvmField
    val cache = WeatherCache()
    @JvmField
    val onWeatherTaskLaunch = Signal<Event>()
    @JvmField
    val onWeatherTaskFinish = Signal<Event>()
    @JvmField
    val onProviderChange = Signal<Event>()

    /**
     * Holds the tasks between launch and finish; findWeatherTask searches it one task at a time.
     */
    private val runningTasks = ArrayList<WeatherLoadTask>()
    private val defaultProviders = HashMap<String, String?>()
    /**
     * Any provider change sets it and only apply() clears it; readJson never sets it, so loading
     * options dispatches no change event.
     */
    private var isProviderChanged = false
    var firstHomeWeatherProviders: FirstHomeWeatherProviders? = null
        private set

    fun findWeatherTask(locationId: String, requestId: String, providerId: String?): WeatherLoadTask? {
        // Both sides are normalized, so two spellings of one location id match; providerId is
        // compared null-safe, so a null provider matches only a task whose provider is also null.
        val id = LocationUtil.normalizeIdNotNull(locationId)
        return runningTasks.firstOrNull {
            val r = it.request
            LocationUtil.normalizeIdNotNull(r.locationId) == id && r.requestId == requestId && ObjectUtil.equals(r.providerId, providerId)
        }
    }

    fun handleWeatherTaskLaunch(task: WeatherLoadTask) {
        runningTasks.add(task)
        onWeatherTaskLaunch.dispatch(TaskEvent(TaskEvent.START, task))
    }

    fun handleWeatherTaskFinish(e: TaskEvent) {
        runningTasks.remove(e.task)
        onWeatherTaskFinish.dispatch(e)
    }

    fun getDefaultProviderId(requestId: String): String? = defaultProviders[requestId]

    fun setDefaultProviderId(requestId: String, providerId: String?) {
        // Setting the same value again, including null over a missing entry (the lookup returns
        // null then), marks no change, so apply() stays silent.
        if (defaultProviders[requestId] == providerId) return
        defaultProviders[requestId] = providerId
        isProviderChanged = true
    }

    /** Starts the record of the first home's providers, once. */
    fun createFirstHomeWeatherProviders(homeId: String): FirstHomeWeatherProviders {
        // A second call returns the record already made and ignores the homeId passed to it.
        firstHomeWeatherProviders?.let { return it }
        val providers = FirstHomeWeatherProviders(this, homeId)
        firstHomeWeatherProviders = providers
        isProviderChanged = true
        return providers
    }

    internal fun onFirstHomeProvidersChange() {
        isProviderChanged = true
    }

    /** Announces a change of the default providers or of the first home's. */
    fun apply() {
        if (!isProviderChanged) return
        isProviderChanged = false
        onProviderChange.dispatch(Event("change"))
    }

    fun readJson(json: JSONObject) {
        // Cleared first, so a provider set for a request id outside REQUEST_IDS does not survive a
        // reload.
        defaultProviders.clear()
        for (requestId in REQUEST_IDS) {
            defaultProviders[requestId] = JsonHelper.getString(JsonHelper.getJsonObject(json, requestId), "providerId")
        }
        val firstHome = JsonHelper.getJsonObject(json, "firstHome")
        val firstHomeId = JsonHelper.getString(firstHome, "id")
        // Without a first home id the record is dropped; with one, only the request kinds present
        // in the node are copied, so absent kinds stay unset in providers.
        firstHomeWeatherProviders = firstHomeId?.let { id ->
            FirstHomeWeatherProviders(this, id).also { p ->
                for (requestId in REQUEST_IDS) {
                    if (firstHome!!.has(requestId)) p.providers[requestId] = JsonHelper.getString(firstHome, requestId)
                }
            }
        }
    }

    fun writeJson(json: JSONObject) {
        for (requestId in REQUEST_IDS) {
            val node = JsonHelper.getJsonObject(json, requestId, true)
            JsonHelper.put(node, "providerId", defaultProviders[requestId])
        }
        // Without a first-home record nothing more is written.
        val firstHome = firstHomeWeatherProviders ?: return
        val node = JsonHelper.getJsonObject(json, "firstHome", true)
        JsonHelper.put(node, "id", firstHome.firstHomeId)
        for ((requestId, providerId) in firstHome.providers) {
            JsonHelper.put(node, requestId, providerId)
        }
    }

    companion object {
        /**
         * The request kinds that are saved and read back; any other request id is neither written
         * nor read.
         */
        private val REQUEST_IDS = arrayOf("current", "forecast")
        private val SHORT_PROVIDER_NAMES = mapOf(
            "owm" to "OpenWeatherMap", "foreca" to "Foreca", "foreca-nowcasting" to "Foreca",
            "yrno" to "Yr.no", "nws" to "NWS", "metar" to "METAR", "wunderground" to "Wunderground",
            "darksky" to "Dark Sky", "accuweather" to "AccuWeather", "weatherbit" to "Weatherbit")

        /** The provider's name as the inspector shows it, null for an unknown provider. */
        @JvmStatic
        fun getShortProviderName(providerId: String?): String? = SHORT_PROVIDER_NAMES[providerId]
        private var instance: WeatherManager? = null
        private var instanceApp: App? = null

        /** The manager of the running App; an App made again (a new Application) gets a new one. */
        @JvmStatic
        fun geti(): WeatherManager {
            var m = instance
            val app = App.geti()
            // Apps are compared by identity: when App.geti() returns a different App, a fresh
            // manager replaces the old one, and the old tasks, cache and providers go with it.
            if (m == null || instanceApp !== app) {
                m = WeatherManager()
                instance = m
                instanceApp = app
            }
            return m
        }
    }
}
