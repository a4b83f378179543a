// Stands in for the landscape server's api (BASE/api/): GET showcase (with versionOnly=true just
// the version and group count) answers a small generated showcase; GET l/ID answers the
// landscape's counters, POST l/ID/like and l/ID/dislike with the form field cid=CLIENT add or remove that
// client's like and answer the new counters.
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LandscapeApiServer implements HttpHandler {
	static final int GROUP_COUNT = 3;
	static final int LANDSCAPES_PER_GROUP = 4;

	private final String versionTimestamp = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	private final Map<String, Set<String>> likes = new HashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "").split("/");
		Map<String, String> q = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
		boolean post = "POST".equals(exchange.getRequestMethod());
		try {
			if (path.length == 1 && path[0].equals("showcase") && !post) {
				StubServer.answer(exchange, 200, showcase("true".equals(q.get("versionOnly"))).toString());
			} else if (path.length == 2 && path[0].equals("l") && !post) {
				StubServer.answer(exchange, 200, counters(path[1]).toString());
			} else if (path.length == 3 && path[0].equals("l") && post && (path[2].equals("like") || path[2].equals("dislike"))) {
				String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String cid = StubServer.parseQuery(form).get("cid");
				if (cid == null || cid.isEmpty()) {
					StubServer.answer(exchange, 400, "{\"error\":\"cid required\"}");
					return;
				}
				synchronized (likes) {
					Set<String> clients = likes.computeIfAbsent(path[1], k -> new HashSet<>());
					if (path[2].equals("like")) clients.add(cid);
					else clients.remove(cid);
				}
				StubServer.answer(exchange, 200, counters(path[1]).toString());
			} else {
				StubServer.answer(exchange, 404, "{\"error\":\"not found\"}");
			}
		} catch (JSONException e) {
			StubServer.answer(exchange, 500, "{}");
		}
	}

	private JSONObject showcase(boolean versionOnly) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("versionTimestamp", versionTimestamp);
		result.put("totalGroupCount", GROUP_COUNT);
		if (versionOnly) return result;
		JSONArray groups = new JSONArray();
		for (int g = 1; g <= GROUP_COUNT; g++) {
			JSONArray landscapes = new JSONArray();
			for (int i = 1; i <= LANDSCAPES_PER_GROUP; i++) {
				int id = g * 100 + i;
				JSONObject landscape = new JSONObject();
				landscape.put("id", id);
				landscape.put("name", "Landscape " + id);
				landscape.put("downloads", downloads(Integer.toString(id)));
				// the last landscape of a group sets its own premium flag, the others take the group's
				if (i == LANDSCAPES_PER_GROUP) landscape.put("isPremium", g % 2 == 0);
				if (id % 2 == 0) landscape.put("views", new JSONArray().put("night"));
				landscapes.put(landscape);
			}
			JSONObject group = new JSONObject();
			group.put("id", g);
			group.put("name", "Group " + g);
			group.put("isPremium", g == GROUP_COUNT);
			group.put("landscapes", landscapes);
			groups.put(group);
		}
		result.put("groups", groups);
		return result;
	}

	private JSONObject counters(String id) throws JSONException {
		int liked;
		synchronized (likes) {
			Set<String> clients = likes.get(id);
			liked = clients == null ? 0 : clients.size();
		}
		JSONObject result = new JSONObject();
		result.put("likes_count", Math.abs(id.hashCode()) % 500 + liked);
		result.put("downloads_count", downloads(id));
		return result;
	}

	private static long downloads(String id) {
		return Math.abs(id.hashCode() * 37L) % 10000;
	}
}
