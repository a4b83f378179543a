/*
 * Holds every loaded LocationInfo and reports changes to listeners, with the info itself as the
 * data. Infos added with put() are announced together on apply(). An info's own apply() reports
 * through onInfoChange() at once. geti() ties one instance to the current App.
 */
package yo.lib.model.location

import engine.core.App
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal

/** The location infos the app has loaded, keyed by id without the "gn:" prefix; main thread only. */
class LocationInfoCollection {
    @JvmField
    val onChange = Signal<Event>()

    /**
     * Lookups normalize first, so get("123"), get("gn 123") and get("gn:123") all reach the same
     * entry; insertion order is kept.
     */
    private val map = LinkedHashMap<String, LocationInfo>()
    /**
     * Infos put since the last apply(), in order, waiting to be announced.
     */
    private val added = ArrayList<LocationInfo>()

    fun get(id: String?): LocationInfo? {
        if (id == null) return null
        return map[LocationUtil.stripGn(LocationUtil.normalizeIdNotNull(id))]
    }

    fun put(info: LocationInfo) {
        // A second put with the same id replaces the entry and is announced again.
        map[LocationUtil.stripGn(info.id)] = info
        added.add(info)
    }

    /** Announces each info put since the last apply, as a change of that info. */
    fun apply() {
        if (added.isEmpty()) return
        // Copied and cleared first, so infos that a listener puts wait for the next apply().
        val list = ArrayList(added)
        added.clear()
        for (info in list) onChange.dispatch(DataEvent("change", info))
    }

    fun cloneCollectedIds(): MutableSet<String> = LinkedHashSet(map.keys)

    /** The infos by id, read only. */
    fun getMap(): Map<String, LocationInfo> = map

    fun remove(info: LocationInfo?) {
        if (info == null) return
        map.remove(LocationUtil.stripGn(info.id))
        // A removed info is also dropped from the pending list, so it is never announced.
        added.remove(info)
    }

    internal fun onInfoChange(info: LocationInfo, delta: LocationDelta) {
        // The delta is not passed on; listeners get only the info.
        onChange.dispatch(DataEvent("change", info))
    }

    companion object {
        private var instance: LocationInfoCollection? = null
        private var instanceApp: App? = null

        /** The collection of the running App; an App made again (a new process) starts empty. */
        @JvmStatic
        fun geti(): LocationInfoCollection {
            var c = instance
            val app = App.geti()
            // The App is compared by identity, so a new App object always gets a fresh, empty
            // collection.
            if (c == null || instanceApp !== app) {
                c = LocationInfoCollection()
                instance = c
                instanceApp = app
            }
            return c
        }
    }
}
