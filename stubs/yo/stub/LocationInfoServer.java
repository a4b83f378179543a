// Stands in for the location-info server: answers GET /location?...&id=ID or &lat=..&lon=..
// with {"l": {...}}, the location node ServerLocationInfo reads, computed from the request (a
// location at the asked coordinates, or coordinates and a name derived from the asked id), in the
// country "us".
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationInfoServer implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String id = q.get("id");
		double lat;
		double lon;
		try {
			if (id != null && !id.isEmpty()) {
				lat = latitude(id);
				lon = longitude(id);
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
			l.put("e_digest", digest(id, lat, lon));
			l.put("currentProviderId", "stub");
			l.put("forecastProviderId", "stub");
			l.put("country_code", "us");
			StubServer.answer(exchange, 200, new JSONObject().put("l", l).toString());
		} catch (JSONException e) {
			StubServer.answer(exchange, 500, "{}");
		}
	}

	static double latitude(String id) {
		return (Math.abs(plain(id).hashCode()) % 14000) / 100.0 - 70;
	}

	static double longitude(String id) {
		return (Math.abs(plain(id).hashCode()) / 14000 % 36000) / 100.0 - 180;
	}

	/** The digest of the info the server gives for a location; the weather answers carry it too. */
	public static String digest(String id) {
		return digest(id, latitude(id), longitude(id));
	}

	static String digest(String id, double lat, double lon) {
		return Integer.toHexString((plain(id) + lat + lon).hashCode());
	}

	/** The id without its "gn:" prefix: both forms name one location. */
	static String plain(String id) {
		return id.startsWith("gn:") ? id.substring(3) : id;
	}
}
