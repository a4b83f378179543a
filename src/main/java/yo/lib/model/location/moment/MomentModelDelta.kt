/*
 * Flags gathered by MomentModel between two applies and dispatched as its change event's data. all
 * means every part is to be treated as changed, and location carries the LocationDelta of the
 * location event, if any.
 */
package yo.lib.model.location.moment

import yo.lib.model.location.LocationDelta

/** What changed in a MomentModel on one apply(). */
class MomentModelDelta {
    @JvmField
    var all = false
    /** The moment (time or time zone) changed. */
    @JvmField
    var moment = false
    @JvmField
    var weather = false
    /** Another local day: its sunrise, sunset, season or week day. */
    @JvmField
    var day = false
    /** The sun and moon positions. */
    @JvmField
    var astro = false
    /** The location's own changes, when there were some. */
    @JvmField
    var location: LocationDelta? = null

    override fun toString(): String = "all=$all, moment=$moment, weather=$weather, day=$day, astro=$astro, location=$location"
}
