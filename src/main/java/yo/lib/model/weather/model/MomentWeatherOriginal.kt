/*
 * Records the provider's original source, error and expiry for a moment's weather.
 */
package yo.lib.model.weather.model

import rs.lib.mp.RsError

/** What the provider gave before the weather was substituted: its source, error and expiry. */
class MomentWeatherOriginal : Cloneable {
    var source: String? = null
    var error: RsError? = null
    var expired = false

    fun clear() {
        source = null
        error = null
        expired = false
    }

    /**
     * A shallow copy: the clone shares the same error object.
     */
    public override fun clone(): Any = super.clone()
}
