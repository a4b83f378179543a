/*
 * Flags of a location's weather change, filled by LocationWeather and carried in the location's
 * delta.
 */
package yo.lib.model.location.weather

/** Which parts of a location's weather changed. */
class LocationWeatherDelta {
    @JvmField
    var all = false
    @JvmField
    var current = false
    @JvmField
    var forecast = false
    @JvmField
    var nowcasting = false
}
