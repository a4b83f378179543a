// Stands in for the appdata server (BASE/landscape/ID/NAME.txt|png, BASE/flag/SIZE/CODE.png): answers the files under the
// folder named by the system property yo.stub.appdata (stubs/appdata by default), the
// placeholder art of the landscapes' seasons; 404 for any other path.
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class AppdataFileServer implements HttpHandler {
	private final File root = new File(System.getProperty("yo.stub.appdata", "stubs/appdata")).getAbsoluteFile();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = new File(root, path);
		if (path.contains("..") || !file.isFile()) {
			StubServer.answer(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
