package yo.lib.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.model.location.geo.GeoLocationInfo
import java.util.Locale

/**
 * The home location and the selected one. "#home" stands for the home, which is the place the
 * device was found at while geo location is on, else the fixed home the user chose. Changes are
 * announced on apply().
 */
class LocationManager {
    @JvmField
    val onChange = Signal<Event>()

    val geoLocationInfo = GeoLocationInfo()

    var selectedId: String = HOME
        private set

    var fixedHomeId: String? = null
        set(value) {
            val id = LocationUtil.normalizeId(value)
            if (field == id) return
            field = id
            invalidate()
        }

    var isGeoLocationEnabled = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    private var isInvalid = false

    fun selectLocation(id: String) {
        val value = if (id == HOME) id else LocationUtil.normalizeIdNotNull(id)
        if (selectedId == value) return
        selectedId = value
        invalidate()
    }

    fun resolveHomeId(): String? {
        if (isGeoLocationEnabled) {
            geoLocationInfo.locationId?.let { return LocationUtil.normalizeId(it) }
        }
        return fixedHomeId
    }

    /** The real id of [id], "#home" resolved to the home. */
    fun resolveId(id: String?): String? {
        if (id == HOME) return resolveHomeId()
        return LocationUtil.normalizeId(id)
    }

    /** The city of a district, else the location itself. */
    fun resolveCityId(id: String?): String? {
        val resolved = resolveId(id) ?: return null
        val info = LocationInfoCollection.geti().get(resolved) ?: return resolved
        return LocationUtil.normalizeId(info.serverInfo.cityId) ?: resolved
    }

    fun invalidate() {
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) return
        isInvalid = false
        onChange.dispatch(Event("change"))
    }

    companion object {
        const val HOME = "#home"

        /** A latitude or longitude for a server request. */
        @JvmStatic
        fun formatEarthCoordinate(value: Float): String = String.format(Locale.US, "%.4f", value)
    }
}
