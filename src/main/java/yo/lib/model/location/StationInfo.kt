/*
 * A station id and an optional name, read from and written to the server info JSON; the "pws:"
 * prefix marks a personal station.
 */
package yo.lib.model.location

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.lib.mp.json.JsonUtils

/** The weather station a location's current weather comes from: an airport or a personal station ("pws:" ids). */
data class StationInfo(val id: String, val name: String?) {
    /**
     * "pws:abc" is a personal station whose cleanId is "abc"; any other id is kept whole.
     */
    val isPws: Boolean
        get() = id.startsWith(PWS_PREFIX)

    /** The id without its "pws:" prefix. */
    val cleanId: String?
        get() = if (isPws) id.substring(PWS_PREFIX.length) else id

    fun writeJson(map: MutableMap<String, JsonElement>) {
        JsonUtils.putString(map, "id", id)
        // A null name is left out, so fromJson reads it back as null.
        if (name != null) JsonUtils.putString(map, "name", name)
    }

    companion object {
        private const val PWS_PREFIX = "pws:"

        @JvmStatic
        fun fromJson(jo: JsonObject?): StationInfo? {
            if (jo == null) return null
            // A node without an id gives no station at all, even when it has a name.
            val id = JsonUtils.getString(jo, "id") ?: return null
            return StationInfo(id, JsonUtils.getString(jo, "name"))
        }
    }
}
