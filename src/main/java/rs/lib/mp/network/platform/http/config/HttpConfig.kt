/*
 * Mutable defaults: 15 s to connect, 30 s per read or write, and 60 s for a whole call.
 */
package rs.lib.mp.network.platform.http.config

/** Timeouts of the app's http client, in milliseconds. */
class HttpConfig {
    companion object {
        var connectTimeout = 15000L
        var readTimeout = 30000L
        var writeTimeout = 30000L
        var callTimeout = 60000L
    }
}
