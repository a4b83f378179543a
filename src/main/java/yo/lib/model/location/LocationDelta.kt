/*
 * Flags that requestDelta() callers set between two apply() calls; flags only get turned on, so
 * every change made in that span merges into one object, sent as the event's data.
 */
package yo.lib.model.location

import yo.lib.model.location.weather.LocationWeatherDelta

/** What changed in a location, or its info, on one apply(). */
class LocationDelta {
    @JvmField
    var all = false
    /** The location info changed. */
    @JvmField
    var info = false
    /** The server part of the info changed. */
    @JvmField
    var server = false
    @JvmField
    var home = false
    /** Another location was selected. */
    @JvmField
    var switched = false
    @JvmField
    var weather: LocationWeatherDelta? = null
}
