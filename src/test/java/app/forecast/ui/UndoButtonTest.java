/*
 * Checks the landscape's pinch zoom and the Restore view button that the zoom brings up. start
 * runs the app and waits for the landscape view's default transform and 120 more frames, so the
 * view is at rest. touch builds a finger MotionEvent with several pointers, feeds it to the
 * surface view and runs one frame. pinchOut sends down, a second pointer down, five spreading
 * moves and the two ups in that order. The tests compare the active scale with the default, read
 * the saved settings for the current orientation and the button's visibility and place, and
 * advance the main looper's clock to test the ten-second auto-hide.
 */
package app.forecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.main.AppRun;
import app.main.MainApp;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoButtonTest {
	private AppRun run;
	private MainApp app;
	private StageScreen screen;

	@ClassRule
	public static final TestRule server = AppRun.server();

	private LandscapeView start() throws InterruptedException {
		run = AppRun.start(320, 470);
		app = run.app;
		run.frames(60);
		screen = app.getView().screen;
		LandscapeView view = screen.yostage.getLandscape().getLandscapeView();
		// The tests read defaultTransform.scale, so it must exist before start returns.
		run.runUntil(() -> view.defaultTransform != null);
		run.frames(120);
		return view;
	}

	/** A touch of the given pointers on the surface view, as the fingers give it. */
	private void touch(int action, float... xy) throws InterruptedException {
		// The coordinates come in x, y pairs, one pair per pointer.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 to n-1 match the pointer indices.
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		// The arguments after the coordinates are metaState 0, buttonState 0, precisions 1 and 1,
		// device 0, edge flags 0, source 0 and flags 0.
		app.getSurfaceView().onTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		run.frames(1);
	}

	/** Two fingers down around (160, 300), spread from 80 to 160 px apart, and lifted. */
	private void pinchOut() throws InterruptedException {
		// Pointer index 1 moved into the action's index bits, which marks the event as the second
		// finger's.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, 120, 300);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 120, 300, 200, 300);
		// The second finger alone starts a transform, before any move.
		assertTrue(screen.getTransformController().isTransforming());
		for (int k = 1; k <= 5; k++) {
			// Each step moves both fingers 8 px outward: at k = 5 they are at 80 and 240, 160 px
			// apart against the first 80.
			touch(MotionEvent.ACTION_MOVE, 120 - 8 * k, 300, 200 + 8 * k, 300);
		}
		// The second finger's up still lists both pointers; the last up lists only the first.
		touch(MotionEvent.ACTION_POINTER_UP | second, 80, 300, 240, 300);
		touch(MotionEvent.ACTION_UP, 80, 300);
	}

	@Test
	public void pinchZoomsTheLandscapeShowsUndoAndItsTapRestoresTheViewAndHidesIt() throws Exception {
		LandscapeView view = start();
		LandscapeBase landscape = screen.yostage.getLandscape();
		float defaultScale = view.defaultTransform.scale;
		float before = view.getActiveScale();
		UndoController undo = screen.getRestoreLandscapeViewButtonController();
		ButtonView button = undo.getButton();
		assertFalse(undo.isUndoVisible());
		assertTrue(button.parent == null || !button.isVisible());

		pinchOut();
		run.frames(40);
		// Fingers twice as far apart: the view is zoomed in (up to the zoom's limit); the time stayed live.
		assertTrue(view.getActiveScale() > before * 1.2f || view.getActiveScale() > defaultScale * 3.9f);
		assertFalse(screen.getTransformController().isTransforming());
		assertTrue(app.getModel().getMomentModel().moment.isLive());
		// Settings are stored per orientation, mapped here as 1 for portrait and 2 otherwise.
		int orientation = screen.getStage().isPortrait() ? 1 : 2;
		// The zoom is saved in the landscape's settings as it is shown.
		assertEquals(view.getActiveScale(), landscape.landscapeInfo.getSettings(orientation).data.scale, 0.001f);
		// The restore button lingers after the pinch, in the hud at the screen's right.
		assertTrue(undo.isUndoVisible());
		assertSame(screen.getHud(), button.parent);
		assertTrue(button.isVisible());
		// Right-aligned: the 320-pixel width minus the button's width minus zoomFactor as a
		// margin, within a pixel.
		assertEquals(320 - button.getWidth() - screen.zoomFactor, button.getX(), 1);
		// The dump of the whole stage must contain the button's label.
		String tree = DisplayDumper.dump(run.renderer.rootStage);
		assertTrue(tree, tree.contains("Restore view"));

		Point center = button.localToGlobal(new Point(button.getWidth() / 2, button.getHeight() / 2));
		run.tap(center.getX(), center.getY());
		run.frames(90);
		assertEquals(defaultScale, view.getActiveScale(), 0.001f);
		// Restoring clears that orientation's saved data to null instead of storing the default
		// scale.
		assertNull(landscape.landscapeInfo.getSettings(orientation).data);
		assertFalse(undo.isUndoVisible());
		assertFalse(button.isVisible());
	}

	@Test
	public void afterThePinchTheButtonHidesByItselfInTenSecondsAndTheViewKeepsItsZoom() throws Exception {
		LandscapeView view = start();
		UndoController undo = screen.getRestoreLandscapeViewButtonController();
		pinchOut();
		run.frames(40);
		float zoomed = view.getActiveScale();
		// The looper's clock moves 9 s without real waiting; just short of ten seconds the button
		// must still show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
		run.frames(1);
		assertTrue(undo.isUndoVisible());
		// Another 1.1 s takes it past ten seconds, and the 60 frames let the hide finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		run.frames(60);
		assertFalse(undo.isUndoVisible());
		assertFalse(undo.getButton().isVisible());
		// Hiding by itself keeps the zoom, unlike the button's tap.
		assertEquals(zoomed, view.getActiveScale(), 0.001f);
	}

	@Test
	public void oneFingerDragIsNoTransform() throws Exception {
		LandscapeView view = start();
		float scale = view.getActiveScale();
		// One finger moves 40 px a step from 60 to 260 px: a drag, not a pinch.
		touch(MotionEvent.ACTION_DOWN, 60, 300);
		for (int k = 1; k <= 5; k++) {
			touch(MotionEvent.ACTION_MOVE, 60 + 40 * k, 300);
		}
		touch(MotionEvent.ACTION_UP, 260, 300);
		run.frames(20);
		assertFalse(screen.getRestoreLandscapeViewButtonController().isUndoVisible());
		// Neither the undo button nor a scale change may follow.
		assertEquals(scale, view.getActiveScale(), 0.001f);
	}
}
