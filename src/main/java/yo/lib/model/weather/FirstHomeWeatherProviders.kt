/*
 * Maps request ids to provider ids for one first home location and reports each real change to its
 * WeatherManager.
 */
package yo.lib.model.weather

/**
 * The providers the weather server chose for the first home location, by request id; null stands
 * for the default provider. Kept in WeatherManager's options node; a change is announced by
 * WeatherManager.apply().
 */
class FirstHomeWeatherProviders internal constructor(private val manager: WeatherManager, val firstHomeId: String) {
    internal val providers = HashMap<String, String?>()

    fun getProvider(requestId: String): String? = providers[requestId]

    fun setProvider(requestId: String, providerId: String?) {
        // containsKey tells an explicit null entry from a missing one, so setting null for an
        // unset request id still counts as a change.
        if (providers.containsKey(requestId) && providers[requestId] == providerId) return
        providers[requestId] = providerId
        manager.onFirstHomeProvidersChange()
    }
}
