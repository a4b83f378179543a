/*
 * Keeps a moment's derived data in step with its location and moment. Listeners on both mark parts
 * of a pending MomentModelDelta and recompute astro, day and weather. apply() then applies the
 * moment, location and day, and dispatches the gathered delta once. requestDelta() creates the
 * delta lazily, so everything marked between two applies reaches listeners as one DataEvent. The
 * constructor does a full update and marks all, so the first apply() reports a full change.
 */
package yo.lib.model.location.moment

import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.time.Moment
import yo.lib.model.location.Location
import yo.lib.model.location.LocationDelta
import yo.lib.model.weather.model.MomentWeather

/**
 * The weather, sun and day at a moment of a location: follows the location (its info, time zone
 * and weather) and the moment. A live moment takes the current weather, another moment the
 * forecast interval holding it. Changes are dispatched on [onChange] with a MomentModelDelta.
 */
class MomentModel(@JvmField val location: Location, @JvmField val name: String) {
    @JvmField
    val onChange = Signal<Event>()
    @JvmField
    val moment = Moment()
    @JvmField
    val weather = MomentWeather()
    @JvmField
    val day = MomentDay(this)
    @JvmField
    val astro = MomentAstro(this)
    private var delta: MomentModelDelta? = null
    private var enabled = true
    private var disposed = false

    private val onLocationChange = EventListener<Event> { e ->
        if (!enabled) return@EventListener
        // A location event without a LocationDelta is treated as a change of everything.
        val d = (e as? DataEvent)?.data as? LocationDelta ?: LocationDelta().also { it.all = true }
        requestDelta().location = d
        // New or switched location info can bring another time zone and day, so everything is
        // recomputed. A weather-only change just reselects the weather.
        if (d.all || d.info || d.switched) {
            update(true)
        } else if (d.weather != null) {
            updateWeather()
        }
        apply()
    }

    private val onMomentChange = EventListener<Event> {
        if (!enabled) return@EventListener
        requestDelta().moment = true
        update(false)
        apply()
    }

    init {
        location.onChange.add(onLocationChange)
        moment.onChange.add(onMomentChange)
        // The delta is marked all after the first update, so the first apply() reports a full
        // change whatever update marked.
        update(true)
        requestDelta().all = true
    }

    fun getLocation(): Location = location

    fun getMoment(): Moment = moment

    fun getWeather(): MomentWeather = weather

    fun isEnabled(): Boolean = enabled

    /** A disabled model stops following its location and moment; enabled again it catches up. */
    fun setEnabled(value: Boolean) {
        if (enabled == value) return
        enabled = value
        // Events are ignored while disabled, so re-enabling recomputes everything. The next
        // apply() reports it.
        if (value) invalidateAll()
    }

    /** Recomputes everything; apply() dispatches it as a full change. */
    fun invalidateAll() {
        update(true)
        requestDelta().all = true
    }

    /** The sun is under the horizon at the moment. */
    fun isNight(): Boolean = astro.sunMoonState.sunPosition.elevation < Location.NIGHT_SUN_ELEVATION

    fun requestDelta(): MomentModelDelta {
        var d = delta
        if (d == null) {
            d = MomentModelDelta()
            delta = d
        }
        return d
    }

    /** The model's moment takes [value]'s time and zone (live or fixed); the change is applied. */
    fun setMoment(value: Moment) {
        moment.assign(value)
        apply()
    }

    /** Applies the moment and the location, then dispatches the changes gathered since the last apply. */
    fun apply() {
        moment.apply()
        location.apply()
        day.apply()
        // With nothing marked, no event is dispatched. The delta is cleared before dispatch, so
        // changes marked by listeners go into a new delta.
        val d = delta ?: return
        delta = null
        onChange.dispatch(DataEvent(Event.change, d))
    }

    internal fun onLiveTick() {
        if (!enabled) return
        update(false)
        apply()
    }

    private fun update(locationChanged: Boolean) {
        val info = location.info
        // The moment follows the location's time zone.
        if (info != null && moment.timeZone != info.timeZone) {
            moment.timeZone = info.timeZone
            // the time zone is taken here, without a second round through the moment's listeners
            moment.onChange.remove(onMomentChange)
            moment.apply()
            moment.onChange.add(onMomentChange)
            // The zone change is still reported through the delta, even though the moment's
            // listener was bypassed.
            requestDelta().moment = true
        }
        astro.update()
        val d = requestDelta()
        d.astro = true
        if (day.update()) d.day = true
        // On a location change the day counts as changed whenever there is info, even if MomentDay
        // found the same day and place.
        if (locationChanged) d.day = d.day || info != null
        updateWeather()
    }

    private fun updateWeather() {
        // A live moment prefers the current weather. Without it, and for any other moment, the
        // forecast interval holding the moment's gmt is used. Outside the forecast, the weather is
        // cleared.
        val source: MomentWeather? = if (moment.isLive && location.weather.current.have()) {
            location.weather.current.weather
        } else {
            location.weather.forecast.findForecastIntervalForGmt(moment.gmt)?.weather
        }
        if (source == null) {
            weather.clear()
        } else {
            weather.setContent(source)
            weather.providerId = source.providerId
            weather.setExpired(source.isExpired())
        }
        // The provider's page comes with the forecast (the weather link the inspector opens).
        weather.link = location.weather.forecast.getWeatherLink()
        weather.apply()
        // Weather is marked changed on every call, even when the source is unchanged.
        requestDelta().weather = true
    }

    fun dispose() {
        // A second dispose does nothing.
        if (disposed) return
        disposed = true
        location.onChange.remove(onLocationChange)
        moment.onChange.remove(onMomentChange)
        astro.dispose()
        weather.dispose()
    }

    override fun toString(): String = "[MomentModel] name=$name, location=$location"
}
