/*
 * Loads the UI texture atlas and lays out text against a renderer driven by hand. renderer calls
 * the GL surface callbacks directly to get a 320 by 240 surface. run starts an AsyncTask and pumps
 * the main looper until the task ends. The text test builds a FontManager on the loaded atlas and
 * compares TextField sizes with sums of glyph advances.
 */
package rs.lib.gl.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.render.gl.SceneRenderer;
import app.render.gl.TextureRegion;
import engine.core.Config;
import n.a.text.glyph.FontManager;
import n.a.text.glyph.GlyphCache;
import n.a.text.glyph.TextField;
import rs.lib.gl.GlSceneRenderer;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.task.AsyncTask;
import yo.app.R;
import yo.host.UiResourceTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AtlasAndTextTest {
	private static SceneRenderer renderer() {
		GlSceneRenderer renderer = new GlSceneRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()), "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		return renderer;
	}

	private static void run(AsyncTask task) throws InterruptedException {
		task.start();
		// Polls every 10 ms for at most 10 seconds, idling the main looper each time so callbacks
		// posted there can run. The assertion below fails if the deadline comes first.
		long end = System.currentTimeMillis() + 10000;
		while (!task.isFinished() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("task did not finish", task.isFinished());
	}

	private static TextureAtlas uiAtlas(SceneRenderer renderer) throws InterruptedException {
		// dpiId is a global setting, so it is set before the task is made and stays set for any
		// later test.
		Config.dpiId = 2;
		UiResourceTask task = new UiResourceTask(renderer);
		run(task);
		// The error is turned into the assertion message so a failed load shows its cause.
		assertNull(String.valueOf(task.getError()), task.getError());
		return task.getTexture();
	}

	@Test
	public void uiAtlasLoadsFromItsPlaceholder() throws Exception {
		TextureAtlas atlas = uiAtlas(renderer());
		TextureRegion lock = atlas.getTexture("lock");
		// A named region shares the atlas's single base texture, and an unknown name gives null.
		assertSame(atlas.getTexture(), lock.getBaseTexture());
		assertNotNull(atlas.getTexture().getBuffer());
		assertEquals(32, lock.getFrame().getWidth(), 0);
		assertNull(atlas.getTexture("no-such-region"));
	}

	@Test
	public void failedTextureLoadIsAnError() throws Exception {
		// the description is read, the image is not an image
		TextureAtlasLoadTask task = new TextureAtlasLoadTask(renderer(), RuntimeEnvironment.getApplication(), R.raw.mdpi_ui_bin, R.raw.mdpi_ui_bin);
		run(task);
		// A failed load sets the error and leaves the atlas null.
		assertNotNull(task.getError());
		assertNull(task.getAtlas());
	}

	@Test
	public void textLayoutWidthAndWrap() throws Exception {
		SceneRenderer renderer = renderer();
		FontManager fonts = new FontManager(renderer);
		fonts.init(uiAtlas(renderer));
		FontStyle style = new FontStyle("sans-serif", 20);
		GlyphCache cache = fonts.getCache(style);
		float hello = 0;
		for (char c : "Hello".toCharArray()) {
			hello += cache.getGlyph(c).advance;
		}
		float space = cache.getGlyph(' ').advance;
		TextField field = new TextField(fonts, "Hello Hello", style);
		assertTrue(hello > 0);
		// The width is the plain sum of advances, 2 × hello + space, with nothing added between
		// glyphs, and the text is one line tall.
		assertEquals(2 * hello + space, field.getTextWidth(), 0);
		assertEquals(cache.getLineHeight(), field.getTextHeight(), 0);

		// wraps at the space, which neither line keeps
		field.setMaxWidth(hello + space);
		// The limit hello + space is below the full 2 × hello + space because hello is positive,
		// as asserted above. The text therefore breaks into two lines, each hello wide.
		assertEquals(hello, field.getTextWidth(), 0);
		assertEquals(2 * cache.getLineHeight(), field.getTextHeight(), 0);
	}
}
