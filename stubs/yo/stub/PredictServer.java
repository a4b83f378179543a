// Stands in for the photo editor's sky-mask prediction server (POST BASE/predict, a JPEG in): answers
// a PNG mask of the photo's size, white where the pixel is sky (bright, in the upper half, joined to
// the top edge through such pixels), clear elsewhere: the app cuts the opaque part out of the photo.
package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class PredictServer implements HttpHandler {
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] posted = exchange.getRequestBody().readAllBytes();
		BufferedImage photo = "POST".equals(exchange.getRequestMethod()) ? ImageIO.read(new ByteArrayInputStream(posted)) : null;
		if (photo == null) {
			StubServer.answer(exchange, 400, "{\"error\":\"a JPEG photo is expected\"}");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(mask(photo), "png", out);
		byte[] bytes = out.toByteArray();
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static BufferedImage mask(BufferedImage photo) {
		int w = photo.getWidth(), h = photo.getHeight();
		BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < w; x++) {
			boolean sky = true;
			for (int y = 0; y < h; y++) {
				int c = photo.getRGB(x, y);
				int brightness = (((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3;
				// Sky runs down from the top edge while the pixels stay bright, at most to the middle.
				sky = sky && y < h / 2 && brightness >= 128;
				mask.setRGB(x, y, sky ? 0xffffffff : 0);
			}
		}
		return mask;
	}
}
