/*
 * Shows the alarm prompt over the stage screen and taps its Snooze button, with the app started at
 * the fixed server time that the class rule sets. start copies the server's clock shift into the
 * GMT correction before it starts the app, so the app's clock and the stub's agree; resetClock
 * undoes that after each test. button searches the display tree depth-first for a ButtonView whose
 * label text matches, and the test taps the centre of that button in stage coordinates.
 */
package app.forecast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ball.FootballTest;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmPromptTest {
	private AppRun run;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	@After
	public void resetClock() {
		// The correction is static, so it is reset for the tests that follow.
		TimeUtil.setGmtCorrection(0);
	}

	private MainApp start() throws InterruptedException {
		// StubServer.clockShift is in milliseconds and the correction in minutes, hence the
		// division by 60000.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	private static ButtonView button(DisplayObject d, String text) {
		// The node is checked before its children, so the first match in depth-first order wins;
		// null when nothing matches.
		if (d instanceof ButtonView && text.equals(((ButtonView) d).getOrCreateLabel().getText())) return (ButtonView) d;
		if (d instanceof DisplayObjectContainer) {
			for (DisplayObject c : ((DisplayObjectContainer) d).getChildren()) {
				ButtonView b = button(c, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The prompt shows over the dimmed stage; its Snooze choice hides it and is told to the listeners. */
	@Test
	public void theSnoozeChoiceHidesThePromptAndIsDispatched() throws Exception {
		MainApp app = start();
		StageScreen screen = app.getView().screen;
		AlarmPromptController prompt = screen.getAlarmPromptController();
		int[] told = {0};
		// Records the prompt's choice as it stands when the change is dispatched; the assertion
		// below expects 1 for Snooze.
		prompt.stateChanged.add(e -> told[0] = prompt.choice);
		prompt.show();
		// show attaches the view asynchronously, so frames run until its parent is the screen.
		run.runUntil(() -> prompt.getView().parent == screen);
		RsControl view = prompt.getView();
		assertSame(screen, view.parent);
		assertTrue(view.isVisible() && prompt.isShown());
		System.out.println(DisplayDumper.dump(view));
		ButtonView snooze = button(view, "Snooze");
		assertNotNull(DisplayDumper.dump(view), snooze);
		// The button's centre in its own coordinates, turned into stage coordinates for the tap.
		Point p = snooze.localToGlobal(new Point(snooze.getWidth() / 2, snooze.getHeight() / 2), new Point());
		run.tap(p.getX(), p.getY());
		// Checked right after the tap: the choice and isShown change at once, while the view needs
		// more frames to hide.
		assertEquals(1, told[0]);
		assertFalse(prompt.isShown());
		run.runUntil(() -> !view.isVisible());
		assertFalse(view.isVisible());
	}
}
