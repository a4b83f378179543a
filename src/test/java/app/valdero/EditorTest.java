/*
 * Exercises the sky-mask path against the server the class rule starts. ValdeRoClient.predict
 * turns a photo into an alpha mask of the same size, and HorizonLevelLoader reads that mask into a
 * horizon level in full-photo pixels that is kept in the manifest. The last test shows that
 * predict gives null when nothing listens at the predict URL.
 */
package app.valdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.main.AppRun;
import app.valdero.client.ValdeRoClient;
import app.valdero.loader.HorizonLevelLoader;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.valdero.core.PhotoSource;
import yo.lib.model.server.YoServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	@ClassRule
	public static final TestRule server = AppRun.server();

	/** A bright sky over a dark ground: the predicted mask is opaque in the sky (cut out of the photo), clear on the ground. */
	private static Bitmap photo() {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				// Rows 0 to 9 are sky and rows 10 to 29 are ground, so the sky edge sits at row
				// 10, a third of the height.
				photo.setPixel(x, y, y < 10 ? Color.rgb(200, 220, 255) : Color.rgb(40, 90, 30));
			}
		}
		return photo;
	}

	@Test
	public void predictAsksTheServerForTheSkyMask() {
		Bitmap mask = new ValdeRoClient().predict(photo());
		assertNotNull(mask);
		assertEquals(40, mask.getWidth());
		assertEquals(30, mask.getHeight());
		assertEquals(255, Color.alpha(mask.getPixel(20, 3)));
		assertEquals(0, Color.alpha(mask.getPixel(20, 25)));
	}

	@Test
	public void horizonFromTheMaskIsKeptInTheManifestInFullPhotoPixels() throws Exception {
		PhotoSource source = new PhotoSource();
		source.mask = new ValdeRoClient().predict(photo());
		// This is ten times the mask's 30 rows, so mask row 10 must come out as 100 if the loader
		// scales to full-photo pixels.
		source.photoHeight = 300;
		source.landscapeInfo = new LandscapeInfo("file:///photo");
		source.landscapeInfo.setManifest(new LandscapeManifest());
		HorizonLevelLoader loader = new HorizonLevelLoader(RuntimeEnvironment.getApplication());
		loader.setSource(source);
		loader.loadInBackground();
		// The sky is the top 10 of 30 rows, so the horizon is a third down the 300 px photo.
		assertEquals(100, source.landscapeInfo.getManifest().getFirstView().getHorizonLevel());
		JSONObject json = new JSONObject(source.landscapeInfo.getManifest().toJsonString());
		assertEquals(100, json.getInt("horizonLevel"));
	}

	@Test
	public void predictWithTheServerGoneGivesNoMask() throws Exception {
		String url = YoServer.geti().getPredictServerUrl();
		int port;
		// Port 0 gets a free port from the system; closing the socket leaves nothing listening
		// there, so the client's connection fails.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		YoServer.geti().setPredictServerUrl("http://127.0.0.1:" + port);
		try {
			assertNull(new ValdeRoClient().predict(photo()));
		} finally {
			YoServer.geti().setPredictServerUrl(url);
		}
	}
}
