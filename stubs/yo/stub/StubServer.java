// Stands in for the app's servers on localhost: one http server on a free port that answers the
// weather requests (WeatherServer), the location-info requests (LocationInfoServer), the
// landscape api (LandscapeApiServer), the appdata files (AppdataFileServer) and the photo editor's
// sky-mask prediction (PredictServer), and points
// YoServer's base urls at itself. Tests and the start run it.
package yo.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import yo.lib.model.server.YoServer;

public final class StubServer {
	private final HttpServer server;
	/** How far the servers' clock runs ahead of this machine's (ms): the app takes its time from the weather answers. */
	public static volatile long clockShift = Long.getLong("yo.stub.clockShift", 0L);

	private StubServer(HttpServer server) {
		this.server = server;
	}

	public static StubServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/weather", new WeatherServer());
		server.createContext("/location", new LocationInfoServer());
		server.createContext("/api/", new LandscapeApiServer());
		server.createContext("/landscape/", new AppdataFileServer());
		server.createContext("/l/", new LandscapeFileServer());
		server.createContext("/flag/", new AppdataFileServer());
		server.createContext("/predict", new PredictServer());
		server.start();
		StubServer result = new StubServer(server);
		YoServer.geti().setServerUrl(result.getUrl());
		YoServer.geti().setLandscapeServerUrl(result.getUrl());
		YoServer.geti().setAppdataServerUrl(result.getUrl());
		YoServer.geti().setPredictServerUrl(result.getUrl());
		return result;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> result = new LinkedHashMap<>();
		if (query == null) return result;
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			result.put(key, value);
		}
		return result;
	}

	static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
