/*
 * Describes one request for server location info, identified by an id or by coordinates, with
 * flags for the client item, forced updates and background work. The constructor normalizes the id
 * and marks the request valid; setCoordinates can add a position later, and toString reports
 * whichever identifier is present.
 */
package yo.lib.model.location

import engine.core.Log2

class ServerLocationInfoRequest(id: String?) {
    @JvmField
    var clientItem: String? = null
    var latitude: Float = Float.NaN
        private set
    var longitude: Float = Float.NaN
        private set
    var id: String? = id
    var isValid: Boolean = false
        private set
    var isForceUpdate = false
    @JvmField
    var isBackground = false

    init {
        // Only a leading "gn " is removed, e.g. "gn 123" becomes "123".
        if (id != null && id.indexOf("gn ", 0) == 0) {
            this.id = id.substring(3)
        }
        // Checked after stripping, so the id "#home" always throws.
        if ("#home" == this.id) {
            throw RuntimeException("Unexpected locationId: ${this.id}")
        }
        // Every request that survives construction is valid, with or without an id.
        isValid = true
    }

    fun haveCoordinates(): Boolean {
        // Coordinates start as NaN, so this is false until setCoordinates() assigns them.
        return !java.lang.Float.isNaN(latitude) && !java.lang.Float.isNaN(longitude)
    }

    fun setCoordinates(latitude: Float, longitude: Float) {
        // NaN input is logged and ignored, keeping earlier coordinates.
        if (java.lang.Float.isNaN(latitude) || java.lang.Float.isNaN(longitude)) {
            Log2.warn("setCoordinates(), unexpected params, lat=$latitude, lon=$longitude")
            return
        }
        this.latitude = latitude
        this.longitude = longitude
        isValid = true
    }

    override fun toString(): String {
        val result = StringBuilder()
        // An id takes precedence over coordinates; with neither, only the valid flag is printed.
        return if (id != null) {
            result.append("id  \"").append(id).append("\"").toString()
        } else if (java.lang.Float.isNaN(latitude) && java.lang.Float.isNaN(longitude)) {
            result.append("valid=").append(isValid).toString()
        } else result.append("lat=").append(latitude).append(", lon=").append(longitude).toString()
    }

    companion object {
        const val AUTO = "auto"
    }
}
