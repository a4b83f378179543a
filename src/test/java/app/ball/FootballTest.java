/*
 * Robolectric tests of the football game in the app's event box, run at 320 by 470 with the
 * server's clock moved into the widget's window. openGame taps the widget and checks that a game
 * filling the stage opens; the tests then swipe to kick the ball, drive the ball physics directly
 * past the walls and off the field, and step the clock through a table of days to check the
 * widget's window and countdown. shiftTo turns a UTC hour into the clock shift that both the
 * server rule and setGmtCorrection use.
 */
package app.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ball.model.physics.FootballScreen;
import app.ball.ui.OverlayStage;
import app.ball.ui.SoccerBallWidget;
import app.forecast.ui.StageScreen;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.time.TimeUtil;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FootballTest {
	private AppRun run;
	private SceneRenderer renderer;

	/**
	 * The servers' clock (and so the app's) moved into the World Cup: 28 June 2018, 09:00 UTC, an
	 * hour the stub weather gives home rain with the moon down (the sky has no cloud or balloon art
	 * yet, and its moon colour fails on some altitudes).
	 */
	@ClassRule
	public static final TestRule server = AppRun.server(shiftTo(2018, Calendar.JUNE, 28, 9));

	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
	}

	/** The clock shift (ms, whole half hours) from now to the hour (UTC) of that day. */
	public static long shiftTo(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Clears the other fields so seconds and milliseconds are zero.
		c.clear();
		c.set(year, month, day, hour, 0);
		// Whole minutes from now, truncated toward zero and negative for a past hour.
		long minutes = (c.getTimeInMillis() - System.currentTimeMillis()) / 60000;
		// Rounded to whole half hours. Example: 47 minutes away gives 47 / 30 = 1.57, rounded to
		// 2, so 2 * 30 * 60000 = 3600000 ms.
		return Math.round(minutes / 30f) * 30L * 60000;
	}

	private MainApp start() throws InterruptedException {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	private static SoccerBallWidget findWidget(OverlayStage box) {
		for (DisplayObject d : box.getChildren()) {
			if (d instanceof SoccerBallWidget) return (SoccerBallWidget) d;
		}
		return null;
	}

	/** Taps the football widget shown in the event box (the clock is in the World Cup) and returns the game it opens. */
	private FootballScreen openGame(MainApp app) throws InterruptedException {
		StageScreen screen = app.getView().screen;
		OverlayStage box = screen.getEventBox();
		assertSame(screen, box.parent);
		SoccerBallWidget widget = findWidget(box);
		assertNotNull(DisplayDumper.dump(box), widget);
		assertTrue(widget.isActive());
		// Taps the widget's centre, converted to stage coordinates.
		Point p = widget.localToGlobal(new Point(widget.getWidth() / 2, widget.getHeight() / 2), new Point());
		run.tap(p.getX(), p.getY());
		FootballScreen game = (FootballScreen) app.getViewController().getGame();
		assertNotNull(game);
		assertSame(screen, game.parent);
		// The game spans the stage's full width.
		assertEquals(app.getStageController().getStage().getWidth(), game.getWidth(), 0);
		// One frame so the game lays out before the test touches it.
		run.frame();
		return game;
	}

	@Test
	public void theBallInItsWindowOpensTheGameAndASwipeKicksTheBall() throws Exception {
		MainApp app = start();
		FootballScreen game = openGame(app);
		float startX = game.kicker.getX();
		// A swipe from low right toward the centre; afterwards the kicker's y is less than the
		// field height minus its sprite's height, so it has left the bottom.
		run.touch(MotionEvent.ACTION_DOWN, 220, 380);
		run.touch(MotionEvent.ACTION_MOVE, 190, 360);
		run.touch(MotionEvent.ACTION_MOVE, game.getWidth() / 2, 340);
		run.touch(MotionEvent.ACTION_UP, game.getWidth() / 2, 340);
		assertTrue(game.kicker.getY() < game.getHeight() - game.kicker.getSprite().getScaledHeight());
		// Arrays so the lambda can update them. lowest tracks the largest y seen, with y growing
		// downward, and the loop ends once y is more than 1 above that, or once the ball is gone.
		float[] lowest = {-1};
		boolean[] rose = {false};
		run.runUntil(() -> {
			if (game.ball == null) return true;
			float y = game.ball.getSprite().getY();
			if (y > lowest[0]) lowest[0] = y;
			else if (y < lowest[0] - 1) rose[0] = true;
			return rose[0];
		});
		assertTrue("the ball fell to the shoe and was kicked up, lowest " + lowest[0] + ", shoe " + startX + "," + game.kicker.getY(), rose[0]);
		System.out.println(DisplayDumper.dump(game));
	}

	@Test
	public void theBallBouncesOffTheWallsAndALostBallCostsALife() throws Exception {
		MainApp app = start();
		FootballScreen game = openGame(app);
		app.ball.model.physics.BallPhysics ball = game.ball;
		// A ball set past the left wall is back inside after one update of 16, and the next update
		// carries it further right, so it bounced; the right wall is checked the same way.
		ball.setX(-50);
		ball.update(16);
		float left = ball.getSprite().getX();
		assertTrue(left > 0);
		ball.update(16);
		assertTrue("moves back into the field", ball.getSprite().getX() > left);
		ball.setX(game.getWidth() + 50);
		ball.update(16);
		float right = ball.getSprite().getX();
		assertTrue(right < game.getWidth());
		ball.update(16);
		assertTrue(ball.getSprite().getX() < right);

		// Twice the field height lies below the field: the ball is removed at once, and a new one
		// appears after the pause.
		ball.setY(game.getHeight() * 2);
		ball.update(16);
		assertNull("a lost ball leaves the field", game.ball);
		run.runUntil(() -> game.ball != null);
		assertNotNull("the next ball comes after the pause", game.ball);
	}

	private static String countdown(SoccerBallWidget widget) {
		for (DisplayObject d : widget.getChildren()) {
			if (d instanceof n.a.text.glyph.TextField && d.isVisible()) return ((n.a.text.glyph.TextField) d).getText();
		}
		return null;
	}

	/** The widget's window: from three days before the start (with the days counted down) to the final's day. */
	@Test
	public void theWindowRunsFromThreeDaysBeforeTheStartToTheLastDay() throws Exception {
		MainApp app = start();
		SoccerBallWidget widget = findWidget(app.getView().screen.getEventBox());
		assertNull("no countdown during the games", countdown(widget));
		// Rows: month, day, expected active state, and the countdown text (null for none), checked
		// at noon UTC of each day; the countdown is checked only while the widget is active.
		Object[][] days = {{Calendar.JUNE, 10, false, null}, {Calendar.JUNE, 11, true, "3"}, {Calendar.JUNE, 13, true, "1"},
				{Calendar.JUNE, 14, true, null}, {Calendar.JULY, 14, true, null}, {Calendar.JULY, 15, false, null}};
		for (Object[] day : days) {
			TimeUtil.setGmtCorrection(shiftTo(2018, (Integer) day[0], (Integer) day[1], 12) / 60000);
			// Recomputes the widget for the new clock without waiting for the app.
			widget.updateState();
			String name = day[0] + "/" + day[1];
			assertEquals(name, day[2], widget.isActive());
			if ((Boolean) day[2]) assertEquals(name, day[3], countdown(widget));
		}
	}
}
