// Stands in for the landscape server's files (BASE/l/ID/NAME): landscape.ywlj is a generated
// photo landscape archive (its manifest, a sky-and-ground photo and its mask, coloured after the
// id), thumbnail.jpg a small picture of the same colours. Ids of the showcase's groups are served
// (100 + 1..4, 200 + 1..4, ...); 404 for any other path.
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class LandscapeFileServer implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().replaceFirst("^/l/", "").split("/");
		int id = path.length == 2 ? parseId(path[0]) : -1;
		if (id < 0) {
			StubServer.answer(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		byte[] bytes;
		String type;
		if (path[1].equals("landscape.ywlj")) {
			bytes = archive(id);
			type = "application/zip";
		} else if (path[1].equals("thumbnail.jpg")) {
			bytes = image(photo(id, 64, 48, false), "jpg");
			type = "image/jpeg";
		} else {
			StubServer.answer(exchange, 404, "{\"error\":\"not found\"}");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** A showcase landscape's id, -1 for any other. */
	private static int parseId(String s) {
		try {
			int id = Integer.parseInt(s);
			int group = id / 100;
			int i = id % 100;
			return group >= 1 && group <= LandscapeApiServer.GROUP_COUNT && i >= 1 && i <= LandscapeApiServer.LANDSCAPES_PER_GROUP ? id : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] archive(int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("landscape.ywlj"));
			zip.write(("{\"name\":\"Landscape " + id + "\",\"type\":\"picture\",\"width\":160,\"height\":120,\"horizonLevel\":60}").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("photo.jpg"));
			zip.write(image(photo(id, 160, 120, false), "jpg"));
			zip.putNextEntry(new ZipEntry("mask.png"));
			zip.write(image(photo(id, 160, 120, true), "png"));
		}
		return bytes.toByteArray();
	}

	/** Sky over ground, the sky's colour after the id; the mask is white in the sky (cut out of the photo), clear on the ground. */
	private static BufferedImage photo(int id, int width, int height, boolean mask) {
		BufferedImage image = new BufferedImage(width, height, mask ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int sky = 0x4060a0 + (id % 100) * 0x101000;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean above = y < height / 2;
				image.setRGB(x, y, mask ? (above ? 0xffffffff : 0) : (above ? sky : 0x408030 + (id / 100) * 0x100010));
			}
		}
		return image;
	}

	private static byte[] image(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, format, bytes);
		return bytes.toByteArray();
	}
}
