/*
 * Robolectric tests of ButtonView and DayStrip on a GlSceneRenderer whose surface is set up by
 * hand. Each test adds its view to the renderer's Engine and idles the main looper so posted
 * layout work runs. Touches are fed straight to a TouchDispatcher built over the engine. The tests
 * cover taps and cancelled gestures, the skin shown while pressed, icon offsets, and how many
 * tiles a strip keeps.
 */
package rs.lib.gl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import app.render.gl.Engine;
import app.render.gl.Texture;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import app.render.gl.TouchDispatcher;
import app.weather.strip.DayStrip;
import rs.lib.gl.GlSceneRenderer;
import rs.lib.mp.pixi.Rectangle;

@RunWith(RobolectricTestRunner.class)
public class ButtonViewTest {
	/**
	 * Wraps a single-pointer MotionEvent at (x, y) in an AppMotionEvent and dispatches it at once,
	 * without the renderer's event path.
	 */
	private static void touch(TouchDispatcher dispatcher, int action, float x, float y) {
		dispatcher.dispatch(new AppMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0), 0), 0);
	}

	/** A renderer with its surface up, its stage given the display controller's events. */
	private static GlSceneRenderer renderer() {
		// The GL callbacks are given null arguments; only the 320×240 size passed to
		// onSurfaceChanged matters to the tests.
		GlSceneRenderer renderer = new GlSceneRenderer(new GLSurfaceView(RuntimeEnvironment.getApplication()), "test");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 240);
		Engine engine = (Engine) renderer.rootStage;
		// The display controller is given an event registry whose disposal and play hooks do
		// nothing.
		engine.getDisplayController().setEvents(new HandlerRegistry() {
			@Override
			protected void onDisposed() {
			}

			@Override
			public void play() {
			}
		});
		return renderer;
	}

	@Test
	public void tapOnTheButtonPressesItAndACancelledGestureDoesNot() {
		GlSceneRenderer renderer = renderer();
		Engine engine = (Engine) renderer.rootStage;
		ButtonView button = new ButtonView();
		// With the button at (10, 10) and sized 100×40, the point (50, 30) falls inside it and
		// (200, 200) falls outside.
		button.setTarget(100, 40);
		button.setTouchChildren(true);
		button.setX(10);
		button.setY(10);
		engine.addChild(button);
		// Runs the work that adding the button posted to the main looper, so it can be hit-tested.
		shadowOf(Looper.getMainLooper()).idle();
		int[] presses = new int[1];
		button.pressedSignal.add(e -> presses[0]++);
		TouchDispatcher dispatcher = new TouchDispatcher(engine);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 50, 30);
		touch(dispatcher, MotionEvent.ACTION_UP, 50, 30);
		assertEquals(1, presses[0]);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 50, 30);
		// A cancel after a down must not count as a press, so the count stays at 1.
		touch(dispatcher, MotionEvent.ACTION_CANCEL, 50, 30);
		assertEquals(1, presses[0]);

		touch(dispatcher, MotionEvent.ACTION_DOWN, 200, 200);
		touch(dispatcher, MotionEvent.ACTION_UP, 200, 200);
		assertEquals(1, presses[0]);
	}

	/** A highlight started while a focused button shows its disabled skin pulses once the up skin is back. */
	@Test
	public void aHighlightStartedWhileTheFocusedButtonIsHeldPulsesOnceItIsReleased() throws Exception {
		GlSceneRenderer renderer = renderer();
		Engine engine = (Engine) renderer.rootStage;
		ColorQuad quad = new ColorQuad();
		Highlighter highlighter = new Highlighter(quad);
		ButtonView button = new ButtonView();
		button.setUpSkin(highlighter);
		button.setDisabledSkin(new ColorQuad());
		button.setTarget(100, 40);
		button.setTouchChildren(true);
		engine.addChild(button);
		shadowOf(Looper.getMainLooper()).idle();
		TouchDispatcher dispatcher = new TouchDispatcher(engine);

		// While the button is pressed, the disabled skin is shown and the highlighter is off the
		// stage. Highlighting is started in that state and run for ten 16 ms frames.
		button.setPressed(true);
		touch(dispatcher, MotionEvent.ACTION_DOWN, 50, 20);
		assertNull("the disabled skin shows", highlighter.getStage());
		highlighter.startHighlighting();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
		}
		button.setPressed(false);
		touch(dispatcher, MotionEvent.ACTION_UP, 50, 20);
		// Starting min at 1 and max at 0 lets the first sample set both. The sleeps let real time
		// pass as well as looper time between the three samples, and a spread above 0.01 counts as
		// a pulse.
		float min = 1, max = 0;
		for (int i = 0; i < 3; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
			min = Math.min(min, quad.getAlpha());
			max = Math.max(max, quad.getAlpha());
		}
		assertNotNull("the up skin shows", highlighter.getStage());
		assertTrue("pulses: alpha " + min + ".." + max, max - min > 0.01f);
	}

	/** A square of the renderer's default texture. */
	private static TextureRegion square(GlSceneRenderer renderer, float size) {
		// The default texture is registered with the texture manager before a region is cut from
		// its top-left corner.
		Texture texture = renderer.getDefaultTexture();
		renderer.getTextureManager().registerTexture2(texture);
		return new TextureRegion(texture, new Rectangle(0, 0, size, size));
	}

	@Test
	public void theStartOffsetIsTheLeftInsetLeftToRight() {
		GlSceneRenderer renderer = renderer();
		TextureDisplayObject icon = new TextureDisplayObject(square(renderer, 16));
		ButtonView button = new ButtonView();
		// Even with right alignment, the 16-pixel icon must sit at the start offset of 10, not at
		// a position worked out from the end offset of 3.
		button.setAlignment(ButtonView.ALIGN_RIGHT);
		button.setIcon(icon);
		((Engine) renderer.rootStage).addChild(button);
		button.setStartOffset(10);
		button.setEndOffset(3);
		button.validate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10f, icon.getX(), 0.01f);
	}

	@Test
	public void aDayStripDownToOneTileShowsNoTileLeftOver() {
		GlSceneRenderer renderer = renderer();
		TextureRegion region = square(renderer, 8);
		DayStrip strip = new DayStrip();
		strip.setSelectedTile(region);
		strip.setTileSource(region);
		((Engine) renderer.rootStage).addChild(strip);
		strip.setWidth(200);
		// The strip goes from three tiles to one. Three children are expected, then none, so the
		// single-tile case must also remove the earlier three.
		for (int count : new int[] {3, 1}) {
			strip.setTileCount(count);
			strip.setSelectedIndex(count - 1);
			strip.validate();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("tiles of " + count, count == 1 ? 0 : count, strip.getChildren().size());
		}
	}
}
