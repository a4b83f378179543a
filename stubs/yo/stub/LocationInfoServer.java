// Stands in for the location-info server: answers GET /location?...&id=ID or &lat=..&lon=..
// with {"l": {...}}, the location node ServerLocationInfo reads, computed from the request (a
// location at the asked coordinates, or coordinates and a name derived from the asked id).
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LocationInfoServer implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String id = q.get("id");
		double lat;
		double lon;
		try {
			if (id != null && !id.isEmpty()) {
				int seed = Math.abs(id.hashCode());
				lat = (seed % 14000) / 100.0 - 70;
				lon = (seed / 14000 % 36000) / 100.0 - 180;
			} else if (q.containsKey("lat") && q.containsKey("lon")) {
				lat = Double.parseDouble(q.get("lat"));
				lon = Double.parseDouble(q.get("lon"));
				id = String.valueOf(Math.abs((long) Math.floor(lat * 100) * 100000 + (long) Math.floor(lon * 100)));
			} else {
				StubServer.answer(exchange, 400, "{\"error\":{\"id\":\"badRequest\",\"message\":\"id or lat/lon required\"}}");
				return;
			}
		} catch (NumberFormatException e) {
			StubServer.answer(exchange, 400, "{\"error\":{\"id\":\"badRequest\",\"message\":\"bad coordinates\"}}");
			return;
		}
		int tzMinutes = (int) Math.round(lon / 15) * 60;
		try {
			JSONObject l = new JSONObject();
			l.put("id", id);
			l.put("name", "Place " + id);
			l.put("path", "Place " + id + ", Stubland");
			l.put("latitude", String.format(Locale.US, "%.4f", lat));
			l.put("longitude", String.format(Locale.US, "%.4f", lon));
			l.put("e_time_zone", String.format(Locale.US, "%s%02d:%02d", tzMinutes < 0 ? "-" : "+", Math.abs(tzMinutes) / 60, Math.abs(tzMinutes) % 60));
			l.put("e_digest", Integer.toHexString((id + lat + lon).hashCode()));
			l.put("currentProviderId", "stub");
			l.put("forecastProviderId", "stub");
			StubServer.answer(exchange, 200, new JSONObject().put("l", l).toString());
		} catch (JSONException e) {
			StubServer.answer(exchange, 500, "{}");
		}
	}
}
