/*
 * Holds the last found place's location id, landscape and coordinates, and batches their changes.
 * Each setter marks the object dirty only when the value really differs, and apply() then
 * dispatches one "change" event for everything changed since the previous apply.
 */
package yo.lib.model.location.geo

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/**
 * The place the device was last found at: its location id, coordinates and the landscape chosen
 * for "home" there. Changes are announced on apply().
 */
class GeoLocationInfo {
    @JvmField
    val onChange = Signal<Event>()

    var locationId: String? = null
        set(value) {
            if (field == value) return
            field = value
            isInvalid = true
        }

    var landscape: String? = null
        set(value) {
            if (field == value) return
            field = value
            isInvalid = true
        }

    /**
     * While a coordinate is NaN, the equality check in setCoordinates fails because NaN never
     * equals itself, so such calls always mark a change.
     */
    var latitude = Float.NaN
        private set
    var longitude = Float.NaN
        private set

    private var isInvalid = false

    fun setCoordinates(latitude: Float, longitude: Float) {
        if (this.latitude == latitude && this.longitude == longitude) return
        this.latitude = latitude
        this.longitude = longitude
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        onChange.dispatch(Event("change"))
    }
}
