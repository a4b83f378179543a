// Stands in for the weather server: answers GET /weather?request=current|forecast|nowcasting
// &location=ID[&provider=ID] with the JSON the weather cache parses, computed from the location id
// and the hour asked about (a smooth daily temperature curve, clouds and wind from the id), with the
// server's time and the location's info digest (as the location-info server gives it), a sky
// description and the provider's page link.
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherServer implements HttpHandler {
	private static final String[] CLOUDS = {"clear", "fair", "partlyCloudy", "mostlyCloudy", "overcast"};
	private static final String[] DESCRIPTIONS = {"Clear", "Fair", "Partly cloudy", "Mostly cloudy", "Overcast"};
	private static final long HOUR = 3600000L;
	static final int MAX_AGE_SEC = 1800;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String requestId = q.get("request");
		String location = q.get("location");
		if (location == null || location.isEmpty() || requestId == null) {
			StubServer.answer(exchange, 400, "{\"error\":{\"id\":\"badRequest\",\"message\":\"location and request required\"}}");
			return;
		}
		String provider = q.containsKey("provider") ? q.get("provider") : "stub";
		long now = (System.currentTimeMillis() + StubServer.clockShift) / HOUR * HOUR;
		try {
			JSONObject weather;
			if ("current".equals(requestId)) {
				weather = moment(location, now);
				weather.put("station", new JSONObject().put("id", "st" + Math.abs(location.hashCode() % 1000)));
			} else if ("forecast".equals(requestId) || "nowcasting".equals(requestId)) {
				long step = "forecast".equals(requestId) ? 3 * HOUR : HOUR / 4;
				int count = "forecast".equals(requestId) ? 40 : 8;
				JSONArray list = new JSONArray();
				for (int i = 0; i < count; i++) {
					JSONObject item = moment(location, now + i * step);
					item.put("start", iso(now + i * step));
					item.put("end", iso(now + (i + 1) * step));
					if (i == count - 1) item.put("finish", iso(now + count * step));
					list.put(item);
				}
				weather = new JSONObject();
				weather.put("format", "intervals");
				weather.put("intervals", new JSONObject().put("interval", list).put("finish", iso(now + count * step)));
			} else {
				StubServer.answer(exchange, 400, "{\"error\":{\"id\":\"badRequest\",\"message\":\"unknown request\"}}");
				return;
			}
			weather.put("provider", new JSONObject().put("id", provider));
			// The provider's page for this location, as the weather link the inspector opens.
			String page = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/weather?request=current&location=" + location;
			weather.put("link", new JSONObject().put("url", page).put("text", provider));
			weather.put("updateTime", new JSONObject().put("value", iso(now)));
			JSONObject root = new JSONObject();
			root.put("weather", weather);
			root.put("serverTime", iso(System.currentTimeMillis() + StubServer.clockShift));
			String digest = LocationInfoServer.digest(location);
			root.put("location", new JSONObject().put("digest", new JSONObject().put("value", digest)));
			root.put("httpHeaders", new JSONObject().put("maxAge", String.valueOf(MAX_AGE_SEC)));
			StubServer.answer(exchange, 200, root.toString());
		} catch (JSONException e) {
			StubServer.answer(exchange, 500, "{}");
		}
	}

	/** The weather at a location and time: the location id seeds the climate, the hour the daily swing. */
	static JSONObject moment(String location, long time) throws JSONException {
		int seed = Math.abs(location.hashCode());
		double hour = (time / HOUR) % 24;
		double base = (seed % 30) - 5;
		double temperature = base + 6 * Math.sin((hour - 9) / 24 * 2 * Math.PI);
		int cloudIndex = (int) ((seed + time / (6 * HOUR)) % CLOUDS.length);
		JSONObject sky = new JSONObject();
		sky.put("clouds", new JSONObject().put("value", CLOUDS[cloudIndex]));
		boolean rain = cloudIndex == CLOUDS.length - 1;
		JSONObject precipitation = new JSONObject().put("mode", rain ? (temperature < 0 ? "snow" : "rain") : "no");
		if (rain) precipitation.put("intensity", "light");
		sky.put("precipitation", precipitation);
		sky.put("description", new JSONObject().put("value", rain ? (temperature < 0 ? "Light snow" : "Light rain") : DESCRIPTIONS[cloudIndex]));
		JSONObject o = new JSONObject();
		o.put("sky", sky);
		o.put("temperature", new JSONObject().put("value", String.format(Locale.US, "%.1f", temperature)));
		o.put("wind", new JSONObject()
				.put("speed", new JSONObject().put("value", String.valueOf(seed % 12)))
				.put("direction", new JSONObject().put("value", String.valueOf(seed % 360))));
		o.put("humidity", new JSONObject().put("value", String.valueOf(40 + seed % 50)));
		o.put("pressure", new JSONObject().put("value", String.valueOf(990 + seed % 40)));
		return o;
	}

	static String iso(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}
}
