/*
 * Keeps the selected location, the home location, and the recent and favorite id lists, and maps
 * ids to the places they stand for. Setters and readers call invalidate() only when a value really
 * changes. apply() then sends one "change" event however many changes came before it, and Location
 * instances use that event to resolve "#home" again.
 */
package yo.lib.model.location

import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import yo.lib.model.location.geo.GeoLocationInfo
import org.json.JSONArray
import org.json.JSONObject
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

    /**
     * Starts as "#home"; any other value is stored normalized.
     */
    var selectedId: String = HOME
        private set

    var fixedHomeId: String? = null
        set(value) {
            // Normalized before the comparison, so setting "123" after "gn:123" is no change and
            // raises no event.
            val id = LocationUtil.normalizeId(value)
            if (field == id) return
            field = id
            invalidate()
        }

    var isGeoLocationEnabled = false
        set(value) {
            // Only a real change invalidates.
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
            // When geo location is on but no place has been found yet, the fixed home is used.
            geoLocationInfo.locationId?.let { return LocationUtil.normalizeId(it) }
        }
        // May be null when no home is known; a Location then counts as a stub, since its id has no
        // number.
        return fixedHomeId
    }

    /** The real id of [id], "#home" resolved to the home. */
    fun resolveId(id: String?): String? {
        // "#home" goes to the current home; any other id is only normalized, so "123" gives
        // "gn:123".
        if (id == HOME) return resolveHomeId()
        return LocationUtil.normalizeId(id)
    }

    /** The city of a district, else the location itself. */
    fun resolveCityId(id: String?): String? {
        val resolved = resolveId(id) ?: return null
        // Without loaded info the place counts as its own city.
        val info = LocationInfoCollection.geti().get(resolved) ?: return resolved
        // A missing cityId also leaves the location as its own city.
        return LocationUtil.normalizeId(info.serverInfo.cityId) ?: resolved
    }

    fun invalidate() {
        // Only sets a flag; many calls before apply() still give one event.
        isInvalid = true
    }

    fun apply() {
        if (!isInvalid) return
        // The flag is cleared before dispatch, so a listener's invalidate() leads to a new event
        // on the next apply().
        isInvalid = false
        onChange.dispatch(Event("change"))
    }

    /** The recent and the favorite location ids, in list order. */
    val recentLocationIds = ArrayList<String>()
    val favoriteLocationIds = ArrayList<String>()

    /** Reads a list node, { location: [ { id: "gn:..." }, ... ] }, into the recent list. */
    fun readRecentLocationsJson(json: JSONObject?) = readLocationsJson(json, recentLocationIds)

    fun readFavoriteLocationsJson(json: JSONObject?) = readLocationsJson(json, favoriteLocationIds)

    fun writeRecentLocationsJson(json: JSONObject) = writeLocationsJson(json, recentLocationIds)

    fun writeFavoriteLocationsJson(json: JSONObject) = writeLocationsJson(json, favoriteLocationIds)

    private fun readLocationsJson(json: JSONObject?, ids: ArrayList<String>) {
        val list = ArrayList<String>()
        val array = json?.optJSONArray("location")
        if (array != null) {
            for (i in 0 until array.length()) {
                // Entries without an id are skipped. Ids are normalized before the duplicate
                // check, so "123" and "gn:123" count once and the first one keeps its place.
                val id = LocationUtil.normalizeId(array.optJSONObject(i)?.optString("id", null)) ?: continue
                if (id !in list) list.add(id)
            }
        }
        // An unchanged list means no write and no event; a null json or a missing array gives an
        // empty list, which clears the held ids.
        if (list == ids) return
        ids.clear()
        ids.addAll(list)
        invalidate()
    }

    private fun writeLocationsJson(json: JSONObject, ids: List<String>) {
        val array = JSONArray()
        for (id in ids) array.put(JSONObject().put("id", id))
        // Replaces any "location" value the json already has.
        json.put("location", array)
    }

    /** The place found from the device's IP address; nothing in the app looks it up yet. */
    private var ipLocationId: String? = null

    fun discardIpLocationInfo() {
        ipLocationId = null
    }

    /**
     * Reads a list node into the recent list; with [merge] the ids are added after those held
     * (the ids already held keep their place) instead of replacing them.
     */
    fun readRecentLocationsJson(json: JSONObject?, merge: Boolean) {
        if (!merge) {
            readRecentLocationsJson(json)
            return
        }
        // A copy of the held ids, taken before the read overwrites them.
        val held = ArrayList(recentLocationIds)
        // This replaces recentLocationIds with the ids read, and may invalidate, before the merge
        // below puts the held ones back first.
        readLocationsJson(json, recentLocationIds)
        val list = ArrayList(held)
        // Held [A, B] with read [B, C] gives [A, B, C].
        for (id in recentLocationIds) if (id !in list) list.add(id)
        if (list == recentLocationIds) return
        recentLocationIds.clear()
        recentLocationIds.addAll(list)
        invalidate()
    }

    companion object {
        const val HOME = "#home"

        /** A latitude or longitude for a server request. */
        @JvmStatic
        fun formatEarthCoordinate(value: Float): String = String.format(Locale.US, "%.4f", value)
    }
}
