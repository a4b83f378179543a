/*
 * Downloads the JSON weather for one request. The url is built once from the request at
 * construction, and the task takes its manual flag and name from the request.
 */
package yo.lib.model.weather

import android.net.Uri
import rs.lib.json.JsonDownloadTask
import rs.lib.mp.time.TimeUtil
import yo.lib.model.server.YoServer

/** Downloads the weather for a request from the weather server. */
class WeatherDownloadTask(val request: WeatherRequest) : JsonDownloadTask(formatUrl(request)) {
    init {
        manual = request.manual
        name = "WeatherDownloadTask, " + request.requestId
    }

    companion object {
        @JvmStatic
        fun formatUrl(request: WeatherRequest): String {
            // Example: base S, version 2, request id current and location id L give
            // "S/weather?v=2&request=current&location=L&output=json&format=2" when no provider,
            // station, background, force or client item applies.
            val uri = YoServer.geti().formatBaseUrlForWeatherRequest()
            uri.append("&request=").append(request.requestId)
            uri.append("&location=").append(Uri.encode(request.locationId))
            val providerId = request.resolveServerProviderId()
            if (providerId != null) {
                uri.append("&provider=").append(Uri.encode(providerId))
            }
            if (request.stationId != null) {
                uri.append("&station=").append(Uri.encode(request.stationId))
            }
            if (request.isBackground) {
                // background is sent as a bare flag without a value.
                uri.append("&background")
            }
            if (request.isForceUpdate) {
                // The current time makes each forced url differ from every earlier one.
                uri.append("&no_cache=").append(TimeUtil.now())
            }
            if (request.clientItem != null) {
                uri.append("&citem=").append(request.clientItem)
            }
            uri.append("&output=json&format=2")
            return uri.toString()
        }
    }
}
