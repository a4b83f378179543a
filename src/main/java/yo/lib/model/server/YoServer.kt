/*
 * Holds one shared set of server base urls, the protocol version and query values, and builds the
 * base of location and weather requests from them.
 */
package yo.lib.model.server

/**
 * The app's servers. The base urls are settings: the system properties "yo.server.url" and
 * "yo.landscape.server.url", "yo.appdata.server.url", or the setters; runs and tests point them at the
 * replacements in stubs/.
 */
class YoServer {
    var serverUrl: String = System.getProperty("yo.server.url") ?: "http://localhost:8080"
    /**
     * The default takes serverUrl as read at construction, so a later change of serverUrl doesn't
     * move the landscape server.
     */
    var landscapeServerUrl: String = System.getProperty("yo.landscape.server.url") ?: serverUrl
    /** The appdata server, where the landscapes' downloadable art is (BASE/landscape/ID/NAME). */
    var appdataServerUrl: String = System.getProperty("yo.appdata.server.url") ?: "http://appdata.weather.example"
    /** The sky-mask prediction server of the photo editor (BASE/predict). */
    var predictServerUrl: String = System.getProperty("yo.predict.server.url") ?: "http://valdero.example:1111"
    /** The protocol version the servers speak. */
    var version = 2
    /** Query values sent with requests, such as the client id "cid". */
    val params: MutableMap<String, Any?> = HashMap()

    fun formatBaseUrlForWorldRequest(): StringBuilder = StringBuilder(serverUrl).append("/location?v=").append(version)

    /**
     * Example: base S and version 2 give "S/weather?v=2", to which callers append "&" parameters.
     */
    fun formatBaseUrlForWeatherRequest(): StringBuilder = StringBuilder(serverUrl).append("/weather?v=").append(version)

    companion object {
        // Created when YoServer's companion is initialized, so the system properties are read once
        // at that point.
        private val instance = YoServer()

        @JvmStatic
        fun geti(): YoServer = instance
    }
}
