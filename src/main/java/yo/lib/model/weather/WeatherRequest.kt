/*
 * Carries the parameters of one weather load; the cache record loader keys records by its
 * normalized location, request id and resolved provider.
 */
package yo.lib.model.weather

/**
 * What to load: the weather of one location ("current", "forecast" or "nowcasting"), optionally
 * from one provider.
 */
class WeatherRequest(var locationId: String, var requestId: String) {
    var providerId: String? = null
    var stationId: String? = null
    @JvmField
    var clientItem: String? = null
    var manual = false
    var isBackground = false
    /** Skips a fresh cached record and downloads again. */
    var ignoreLocalCache = false
    /** A record downloaded less than this many ms ago counts as updated. */
    var downloadDelay = 0L
    /** Asks the server to skip its own cache. */
    var isForceUpdate = false

    /** The provider the server is asked for; null means the server's default for the location. */
    fun resolveServerProviderId(): String? = providerId

    /**
     * Prints only the fields that identify and steer the load; stationId, clientItem and the
     * background and update flags are left out.
     */
    override fun toString(): String {
        return "locationId=$locationId, requestId=$requestId, providerId=$providerId, manual=$manual, ignoreLocalCache=$ignoreLocalCache"
    }
}
