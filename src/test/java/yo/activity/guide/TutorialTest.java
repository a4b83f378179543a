/*
 * Tests the time swipe tutorial on the first run of a freshly started app under Robolectric. The
 * current hint is read from the screen's button views. Two horizontal swipes advance the hints,
 * and the second leaves the moment off live time. Tapping the LIVE button returns to the live
 * moment, stores the tutorial as done and moves on to the touch inspector tutorial's hint.
 */
package yo.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Calendar;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ball.FootballTest;
import app.forecast.ui.StageScreen;
import app.host.GameSurfaceView;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.host.settings.options.LandscapeOptions;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
	/**
	 * Set by start() and used by swipe() and the test.
	 */
	private AppRun run;
	private SceneRenderer renderer;
	private GameSurfaceView surface;

	/**
	 * 23 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest); the swipes
	 * below move the moment by under three hours each, while the moon stays down.
	 */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 23, 9));

	/** The clock and the options go back as they were (the options outlive a test in the sandbox). */
	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
		LandscapeOptions.setTimeSwipeDone(false);
		LandscapeOptions.setInspectorTouchDone(false);
	}

	/** A first run, with a fresh install's options. */
	private MainApp start() throws InterruptedException {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
		surface = run.surface;
		renderer = run.renderer;
		// Ten frames let the first screen and its first hint render before the test reads it.
		run.frames(10);
		return run.app;
	}

	/** A finger across the surface, as Android passes it to the view. */
	private void swipe(float x0, float x1, float y) throws InterruptedException {
		// All events share one downTime, which ties them into a single gesture.
		long t = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Four moves cover the distance in equal steps. From 40 to 72 they land on 48, 56, 64 and
		// 72, and each is followed by a frame so the movement gets processed.
		for (int i = 1; i <= 4; i++) {
			surface.onTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y, 0));
			run.frames(1);
		}
		// The moves are stamped at 20 to 80 ms, so the lift comes last, at 100 ms after the touch.
		surface.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		run.frames(2);
	}

	/**
	 * Walks the screen's direct children and returns the text of the last button that has any. It
	 * returns null when no button has text.
	 */
	private static String hint(StageScreen screen) {
		String result = null;
		for (DisplayObject d : screen.getChildren()) {
			// A button is skipped only when its parent is an RsControl and it also has a name.
			// Unnamed buttons and buttons under other parents still count.
			if (d instanceof ButtonView && !(d.parent instanceof rs.lib.gl.view.RsControl && d.name != null)) {
				TextField tf = ((ButtonView) d).getTextField();
				if (tf != null && tf.getText() != null) result = tf.getText();
			}
		}
		return result;
	}

	@Test
	public void theTimeSwipeTutorialStepsToItsEndAndIsRemembered() throws Exception {
		MainApp app = start();
		StageScreen screen = app.getView().screen;
		assertFalse(LandscapeOptions.isTimeSwipeDone());
		// The failure message is the dump of the screen's display tree, which shows what was on
		// screen when the hint differs.
		assertEquals(DisplayDumper.dump(screen), "Swipe the screen to see weather changes over time", hint(screen));
		swipe(40, 72, 300);
		assertEquals("And one more time", hint(screen));
		swipe(40, 72, 300);
		assertEquals("Press the 'LIVE' button to return to current time", hint(screen));
		// The two swipes have moved the moment away from live time.
		assertFalse(app.getModel().getMomentModel().moment.isLive());

		ButtonView live = screen.getTimeControls().getLiveButton();
		assertTrue(live.isVisible());
		// Taps the centre of the LIVE button.
		run.tap(live.getX() + live.getWidth() / 2, live.getY() + live.getHeight() / 2);
		run.frames(2);
		assertTrue(app.getModel().getMomentModel().moment.isLive());
		// The done flag may be stored some time after the tap, so the run loops until it is set.
		run.runUntil(LandscapeOptions::isTimeSwipeDone);
		assertTrue("remembered", LandscapeOptions.isTimeSwipeDone());
		// Then the touch inspector tutorial follows.
		assertEquals("Tap the temperature to reveal weather information", hint(screen));
	}
}
