/*
 * Drives the phone screen under Robolectric against a stub weather server. Each test calls start
 * to run the app at 320 by 470 for 60 frames, then feeds touches either to the engine's stage
 * dispatcher (tap) or to the surface view (pull), runs more frames, and checks the day tiles, the
 * moment, the LIVE button and the status panel. The server is shared by the whole class, and the
 * clock shift one test sets is reset after every test. collect and texts walk the display tree to
 * find tiles and visible text.
 */
package app.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.forecast.panel.DayTile;
import app.forecast.panel.ForecastPanel;
import app.forecast.ui.StageScreen;
import app.host.GameSurfaceView;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.weather.skyicon.WeatherStatePanel;
import n.a.text.glyph.TextField;
import rs.lib.gl.view.ButtonView;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import yo.app.ui.controller.AppScreen;
import yo.lib.model.weather.WeatherLoadTask;
import yo.stub.StubServer;

/** The phone screen's header, forecast panel, weather status and their buttons and gestures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastPanelTest {
	/**
	 * Started once before the first test and stopped once after the last, so all tests share one
	 * server.
	 */
	private static StubServer server;
	private AppRun run;
	private SceneRenderer renderer;
	private MainApp app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void resetClock() {
		// Both are static, so a shifted clock left here would carry into the next test.
		StubServer.clockShift = 0;
		TimeUtil.setGmtCorrection(0);
	}

	/**
	 * Sets run, renderer and app, which tap, pull and countManualLoads read, so it must come
	 * first; the 60 frames let the first layout and loads settle.
	 */
	private StageScreen start() throws InterruptedException {
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		app = run.app;
		run.frames(60);
		return app.getView().screen;
	}

	/** A tap as the surface's GL-thread handler passes it: to the stage's touch dispatcher. */
	private void tap(float x, float y) throws InterruptedException {
		// Down then up at the same stage point, a frame after each, so the dispatcher sees a tap
		// rather than a drag.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(0, 0, action, x, y, 0), System.currentTimeMillis());
			run.frames(1);
		}
	}

	/** A vertical drag of dy pixels on the surface view, as the finger gives it. */
	private void pull(float dy) throws InterruptedException {
		GameSurfaceView surface = app.getSurfaceView();
		long t = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		run.frames(1);
		// Ten equal steps from y 300: for dy 200 the moves go to 320, 340 and so on up to 500.
		for (int k = 1; k <= 10; k++) {
			surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 300 + dy * k / 10, 0));
			run.frames(1);
		}
		surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 300 + dy, 0));
		// A few frames after the release let the gesture end before the caller checks it.
		run.frames(5);
	}

	/** Counts the weather loads asked for by hand (manual requests) from now on. */
	private int[] countManualLoads() {
		int[] count = {0};
		// The listener stays attached to the location's weather for the rest of the run; the
		// one-element array lets the lambda change the count.
		app.getModel().getLocation().weather.onNewTask.add(e -> {
			CompositeTask task = (CompositeTask) ((TaskEvent) e).getTask();
			// The composite's first child is taken as the weather load; only requests marked
			// manual are counted.
			if (((WeatherLoadTask) task.getChildren().get(0)).getRequest().getManual()) count[0]++;
		});
		return count;
	}

	/**
	 * Depth-first, parent before children, so tiles come back in child order.
	 */
	private static void collect(DisplayObject o, List<DisplayObject> out, Class<?> type) {
		if (type.isInstance(o)) out.add(o);
		if (o instanceof DisplayObjectContainer) {
			for (DisplayObject c : ((DisplayObjectContainer) o).getChildren()) collect(c, out, type);
		}
	}

	private static List<String> texts(DisplayObject o) {
		List<DisplayObject> fields = new ArrayList<>();
		collect(o, fields, TextField.class);
		List<String> out = new ArrayList<>();
		for (DisplayObject f : fields) {
			// Hidden fields are skipped, so text that is not on screen never matches.
			if (f.isVisible()) out.add(((TextField) f).getText());
		}
		return out;
	}

	@Test
	public void homesForecastDaysShowAsTilesAndATapMovesTheMomentToThatDay() throws Exception {
		// the servers' clock, and so the app's, at 23:30 GMT, when the home's local day (+01:00) is the next one
		long now = System.currentTimeMillis();
		// Today's 00:00 GMT plus 23.5 hours, minus now, truncated to whole minutes. At 10:00 GMT
		// the shift is 13.5 hours, 48600000 ms, and the GMT correction gets 810 minutes.
		StubServer.clockShift = (Math.floorDiv(now, TimeUtil.DAY) * TimeUtil.DAY + 23 * 3600000L + 1800000L - now) / 60000 * 60000;
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		StageScreen screen = start();
		ForecastPanel panel = screen.getForecastPanelController().requestView();
		List<DisplayObject> tiles = new ArrayList<>();
		collect(panel, tiles, DayTile.class);
		// At least four, since the fourth tile is tapped below; the count goes in the failure
		// message.
		assertTrue("" + tiles.size(), tiles.size() >= 4);
		DayTile first = (DayTile) tiles.get(0);
		Moment moment = app.getModel().getMomentModel().moment;
		assertTrue(moment.isLive());
		assertSame(first, panel.getSelectedTile());
		// side by side across the screen, one day after another from today
		for (int i = 1; i < tiles.size(); i++) {
			DayTile tile = (DayTile) tiles.get(i);
			assertTrue(tile.getWidth() > 0);
			// Each tile starts where the one before it ends, within half a pixel.
			assertEquals(tiles.get(i - 1).getX() + ((DayTile) tiles.get(i - 1)).getWidth(), tile.getX(), 0.5f);
			assertEquals(i, TimeUtil.getDayDelta(tile.getMomentTime().getLocalDay(), first.getMomentTime().getLocalDay()));
		}
		// the second tile is named after tomorrow's local weekday
		Calendar tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ENGLISH);
		// Local now in milliseconds read through a UTC calendar gives the local fields, so adding
		// a day yields tomorrow's local weekday.
		tomorrow.setTimeInMillis(TimeUtil.getLocalNow(moment.getTimeZone()) + TimeUtil.DAY);
		String weekday = tomorrow.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH);
		assertTrue(texts(tiles.get(1)) + " " + weekday, texts(tiles.get(1)).contains(weekday));

		// the 4th tile (today + 3): the landscape, the time bar and the LIVE button follow
		DayTile fourth = (DayTile) tiles.get(3);
		int[] changes = {0};
		moment.onChange.add(e -> changes[0]++);
		// Panel and tile coordinates are added to get stage coordinates; y is the panel's vertical
		// middle.
		tap(panel.getX() + fourth.getX() + fourth.getWidth() / 2, panel.getY() + panel.getHeight() / 2);
		run.frames(60);
		assertFalse(moment.isLive());
		assertTrue(changes[0] > 0);
		assertEquals(0, TimeUtil.getDayDelta(moment.getLocalDay(), fourth.getMomentTime().getLocalDay()));
		assertSame(fourth, panel.getSelectedTile());
		// The landscape stage's moment and the time bar's moment must show the same local time as
		// the model's.
		assertEquals(moment.getLocalTime(), screen.getYostage().getModel().moment.getLocalTime());
		assertEquals(moment.getLocalTime(), screen.getTimeBarController().requestView().getMoment().getLocalTime());
		ButtonView live = screen.getLiveButtonController().getButton();
		assertTrue(live.isVisible() && live.getX() >= 0);

		tap(live.getX() + live.getWidth() / 2, live.getY() + live.getHeight() / 2);
		run.frames(60);
		assertTrue(moment.isLive());
		assertTrue(screen.getTimeBarController().requestView().getMoment().isLive());
		assertSame(first, panel.getSelectedTile());
		// A hidden LIVE button is moved off the left edge, so its right edge is at or below 0.
		assertTrue(live.getX() + live.getWidth() <= 0);
	}

	@Test
	public void theStatusPanelAndTheInspectorShowTheSameUpdateTime() throws Exception {
		StageScreen screen = start();
		WeatherStatePanel status = ((AppScreen) screen).getTopCenterController().getView();
		String[] shown = {null};
		// after a reload by hand the status panel shows the update time for a while
		pull(200);
		// The lambda keeps the first "Updated" text it sees so it can be compared with the
		// inspector's.
		run.runUntil(() -> (shown[0] = updated(texts(status))) != null);
		assertEquals(shown[0], updated(texts(screen.getInspectorFolderController().getFolder().getPanel())));
	}

	private static String updated(List<String> texts) {
		for (String text : texts) {
			if (text != null && text.startsWith("Updated ")) return text;
		}
		return null;
	}

	@Test
	public void theLiveButtonShowsWhileTheMomentIsOffLiveAndItsPressGoesBackToLive() throws Exception {
		StageScreen screen = start();
		ButtonView live = screen.getLiveButtonController().getButton();
		assertTrue(live.getX() + live.getWidth() <= 0);
		Moment moment = app.getModel().getMomentModel().moment;
		// Five hours ahead of local now takes the moment off live.
		moment.setLocalTimeMs(TimeUtil.getLocalNow(moment.getTimeZone()) + 5 * 3600 * 1000L);
		moment.apply();
		run.frames(60);
		assertTrue(live.isVisible());
		assertTrue(live.getX() >= 0);

		tap(live.getX() + live.getWidth() / 2, live.getY() + live.getHeight() / 2);
		// Checked before any frame runs: the tap alone makes the moment live, and the button
		// slides away later.
		assertTrue(moment.isLive());
		run.frames(60);
		assertTrue(live.getX() + live.getWidth() <= 0);
	}

	@Test
	public void aPullPastItsThresholdReloadsTheWeatherAndAShortOneDoesNot() throws Exception {
		StageScreen screen = start();
		int[] loads = countManualLoads();
		pull(30);
		// A 30 px pull stays under the threshold and must leave no swipe in progress.
		assertFalse(screen.getHomeViewModel().isSwiping());
		assertEquals(0, loads[0]);
		pull(200);
		assertEquals(1, loads[0]);
	}

	@Test
	public void theStatusPanelShowsTheLoadErrorAndATapOnItLoadsAgain() throws Exception {
		StageScreen screen = start();
		WeatherStatePanel status = ((AppScreen) screen).getTopCenterController().getView();
		assertSame(screen.getHud(), status.parent);
		// the weather server cannot be reached
		yo.lib.model.server.YoServer.geti().setServerUrl("http://127.0.0.1:1");
		try {
			// a manual load within 5 s of the last download is not repeated
			Thread.sleep(5000);
			app.refreshWeather();
			run.runUntil(() -> status.getCurrentError() != null);
			run.frames(5);
			assertNotNull(status.getCurrentError());
			assertTrue(status.isVisible());
			assertTrue(texts(status).toString(), texts(status).contains("Update error"));

			int[] loads = countManualLoads();
			tap(status.getX() + status.getWidth() / 2, status.getY() + status.getHeight() / 2);
			run.frames(5);
			// The tap on the error panel starts exactly one manual load.
			assertEquals(1, loads[0]);
		} finally {
			yo.lib.model.server.YoServer.geti().setServerUrl(server.getUrl());
		}
	}

	@Test
	public void aMomentChangeAsTheLoadEndsLeavesTheStatusPanelNotUpdating() throws Exception {
		StageScreen screen = start();
		WeatherStatePanel status = ((AppScreen) screen).getTopCenterController().getView();
		Moment moment = app.getModel().getMomentModel().moment;
		CompositeTask[] load = {null};
		app.getModel().getLocation().weather.onNewTask.add(e -> {
			load[0] = (CompositeTask) ((TaskEvent) e).getTask();
			// the time bar moved (or the minute ticked) in the same turn as the load ends, before the panel's posted finish runs
			load[0].onFinishSignal.add(f -> {
				moment.setLocalTimeMs(TimeUtil.getLocalNow(moment.getTimeZone()) + 3600 * 1000L);
				moment.apply();
			});
		});
		// a manual load within 5 s of the last download is not repeated
		Thread.sleep(5000);
		app.refreshWeather();
		run.runUntil(() -> load[0].isFinished());
		assertTrue(load[0].isFinished());
		// 300 frames give the panel's posted finish time to run before its text is checked.
		run.frames(300);
		assertFalse(texts(status).toString(), texts(status).contains("Updating weather..."));
	}
}
