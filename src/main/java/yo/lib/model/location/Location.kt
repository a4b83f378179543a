/*
 * Tracks one selected location for a screen and turns changes from two shared sources into its own
 * change events. It listens on the LocationInfoCollection singleton for info changes of its
 * resolved id, and on its LocationManager for changes that may move "#home" elsewhere. Those
 * listeners and select() all set flags on one pending LocationDelta through requestDelta(), and
 * apply() sends that delta. dispose() removes both listeners again.
 */
package yo.lib.model.location

import rs.lib.mp.ThreadCallback
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.twilight.SunMoonStateComputer
import yo.lib.model.location.weather.LocationWeather

/**
 * One location as a screen shows it: an id ("#home" or a location id) resolved through the
 * LocationManager, its info from LocationInfoCollection and its weather. Changes are gathered in
 * a LocationDelta and dispatched on [onChange] by apply().
 */
class Location(private val locationManager: LocationManager, @JvmField val clientItem: String) {
    @JvmField
    val onChange = Signal<Event>()
    @JvmField
    val weather: LocationWeather
    /**
     * The id as selected, possibly "#home"; resolvedId is the normalized place it stands for now,
     * and both are null before the first select.
     */
    private var id: String? = null
    private var resolvedId: String? = null
    /**
     * Changes since the last apply(); null means there is nothing to announce.
     */
    private var delta: LocationDelta? = null
    private val sunMoonStateComputer = SunMoonStateComputer()
    var isDisposed = false
        private set

    private val onInfoChange = EventListener<Event> { e ->
        val info = (e as? DataEvent)?.data as? LocationInfo ?: return@EventListener
        // Infos of other places are ignored, so a location reacts only to the place it shows.
        if (resolvedId == null || info.id != resolvedId) return@EventListener
        requestDelta().info = true
        apply()
    }

    private val onManagerChange = EventListener<Event> {
        // Nothing is selected yet, so there is nothing to resolve again.
        if (id == null) return@EventListener
        // "#home" may now resolve to another place
        if (locationManager.resolveId(id) != resolvedId) {
            // When the id still resolves as before, the manager change leaves this location alone;
            // otherwise it switches as if selected again and announces at once.
            selectResolved(id)
            apply()
        }
    }

    init {
        // Weather is built before the listeners are added, so no event can reach a location that
        // has no weather yet.
        weather = LocationWeather(this)
        LocationInfoCollection.geti().onChange.add(onInfoChange)
        locationManager.onChange.add(onManagerChange)
    }

    fun getId(): String? = id

    /** The real location id, "#home" resolved. */
    fun getResolvedId(): String? = resolvedId

    val info: LocationInfo?
        get() = LocationInfoCollection.geti().get(resolvedId)

    /** The info of the city when the location is one of its districts, else the location's own. */
    fun getMainInfo(): LocationInfo? = LocationInfoCollection.geti().get(locationManager.resolveCityId(resolvedId)) ?: info

    fun getLocationManager(): LocationManager = locationManager

    /** A stub stands for no real place: its id resolves to no geonames id (e.g. "#home" before home is known). */
    fun isStubLocation(): Boolean = LocationUtil.getLong(resolvedId) == 0L

    fun getSunMoonStateComputer(): SunMoonStateComputer = sunMoonStateComputer

    /** Selects the location and reads its weather from the cache; the callback runs after apply. */
    fun select(id: String?, callback: ThreadCallback?) {
        selectId(id)
        apply()
        // The callback runs even when the id was already selected and apply() had nothing to send.
        callback?.run()
    }

    fun selectId(id: String?) {
        // Selecting the same id is a no-op only while it still resolves to the same place; if
        // "#home" has moved meanwhile, the switch goes through and weather reloads.
        if (this.id == id && resolvedId == locationManager.resolveId(id)) return
        this.id = id
        selectResolved(id)
    }

    private fun selectResolved(id: String?) {
        // Every call counts as a switch, even when the resolved id comes out equal: moving from
        // "#home" to "5" while home is "gn:5" keeps resolvedId "gn:5" but still flags switched and
        // reloads weather.
        resolvedId = locationManager.resolveId(id)
        val d = requestDelta()
        d.switched = true
        d.info = true
        weather.reload()
    }

    /** Whether the sun is below the horizon at the location at the gmt time. */
    fun isNightAtGmt(gmt: Long): Boolean {
        // Without loaded info there is no earth position, so the answer is day (false).
        val info = info ?: return false
        // The shared computer is reset to this time on each call, so its state always follows the
        // last query.
        sunMoonStateComputer.setTime(gmt)
        return sunMoonStateComputer.computeSunPoint(info.earthPosition).elevation < NIGHT_SUN_ELEVATION
    }

    /**
     * Creates the pending delta on first use; changes made before one apply() all set flags on it
     * and go out as a single event.
     */
    fun requestDelta(): LocationDelta {
        var d = delta
        if (d == null) {
            d = LocationDelta()
            delta = d
        }
        return d
    }

    /** Dispatches the changes gathered since the last apply, the LocationDelta as the data. */
    fun apply() {
        val d = delta ?: return
        // The delta is cleared before dispatch, so a listener that records new changes starts the
        // next delta instead of altering the one being sent.
        delta = null
        onChange.dispatch(DataEvent(Event.change, d))
    }

    fun dispose() {
        isDisposed = true
        weather.dispose()
        LocationInfoCollection.geti().onChange.remove(onInfoChange)
        locationManager.onChange.remove(onManagerChange)
    }

    override fun toString(): String = "[Location] id=$id, resolvedId=$resolvedId, clientItem=$clientItem"

    companion object {
        /** Sunrise and sunset are taken at the sun's centre 0.833 degrees under the horizon. */
        const val NIGHT_SUN_ELEVATION = -0.8333333333333334
    }
}
