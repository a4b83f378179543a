/*
 * Starts the app on a 320×470 phone screen against the server from the class rule and checks the
 * time bar and its neighbours: dragging across the bar moves the shared moment for the landscape,
 * the bar and the indicator; a trial limit cuts the bar and forecast tiles only while the trial is
 * inactive; the indicator follows the system 12/24-hour setting; the bar's temperature labels
 * follow the unit system. Touches go through the engine, and every change is followed by frames
 * before views are read.
 */
package app.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.forecast.panel.DayTile;
import app.forecast.panel.ForecastPanel;
import app.forecast.ui.StageScreen;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import base.core.units.UnitManager;
import billing.BillingStandIn;
import n.a.text.glyph.TextField;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Moment;
import yo.host.Host;
import yo.host.settings.License;
import yo.host.settings.TrialStatus;
import yo.lib.model.location.weather.TemperaturePointRange;

/** The phone screen's time bar, the timeline and the time and temperature indicators. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeBarTest {
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000L;
	private AppRun run;
	private SceneRenderer renderer;
	private MainApp app;

	@ClassRule
	public static final TestRule server = AppRun.server();

	private StageScreen start() throws InterruptedException {
		// Fills the fields the helpers use, then 60 frames let the screen settle.
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		app = run.app;
		run.frames(60);
		return app.getView().screen;
	}

	/** A finger down at x0, moved to x1 and lifted, through the stage's touch dispatcher. */
	private void drag(float x0, float x1, float y) throws InterruptedException {
		// Down, a move to the midpoint, a move to the end and up, all at one y; drag(100, 220, y)
		// sends x 100, 160, 220, 220.
		float[][] steps = {{MotionEvent.ACTION_DOWN, x0}, {MotionEvent.ACTION_MOVE, (x0 + x1) / 2}, {MotionEvent.ACTION_MOVE, x1}, {MotionEvent.ACTION_UP, x1}};
		for (float[] step : steps) {
			((Engine) renderer.rootStage).handleTouch(MotionEvent.obtain(0, 0, (int) step[0], step[1], y, 0), System.currentTimeMillis());
			run.frames(1);
		}
		run.frames(10);
	}

	/** Moves the app's moment to an hour of tomorrow, local time. */
	private Moment momentAtTomorrow(int hour) throws InterruptedException {
		Moment moment = app.getModel().getMomentModel().moment;
		long now = TimeUtil.getLocalNow(moment.getTimeZone());
		// trimToDay gives the start of today, so hour 12 lands on tomorrow at noon local time,
		// always ahead of now.
		moment.setLocalTimeMs(TimeUtil.trimToDay(now) + 24 * HOUR + hour * HOUR);
		moment.apply();
		run.frames(10);
		return moment;
	}

	private static List<String> texts(DisplayObject o) {
		List<String> out = new ArrayList<>();
		// A TextField counts only if visible and children are entered only if visible, so text
		// under a hidden container is skipped; the root itself is entered either way.
		if (o instanceof TextField && o.isVisible()) out.add(((TextField) o).getText());
		if (o instanceof DisplayObjectContainer) {
			for (DisplayObject c : ((DisplayObjectContainer) o).getChildren()) {
				if (c.isVisible()) out.addAll(texts(c));
			}
		}
		return out;
	}

	@Test
	public void draggingTheTimeBarMovesTheMomentTheLandscapesTimeAndTheIndicator() throws Exception {
		StageScreen screen = start();
		TimeBar bar = screen.getTimeBarController().requestView();
		assertEquals(320, bar.getWidth(), 0);
		// home's hours: the temperature and weather icons along the bar
		assertFalse(texts(bar.getLowerBar()).isEmpty());
		Moment moment = app.getModel().getMomentModel().moment;
		// The moment follows real time before the drag.
		assertTrue(moment.isLive());
		DisplayObject indicator = screen.getTimeIndicatorController().requestView();
		List<String> before = texts(indicator);

		// to halfway between now and midnight, wherever the hour puts it on the bar
		long now = TimeUtil.getLocalNow(moment.getTimeZone());
		// The target is now plus half the time to midnight, 21:00 when now is 18:00; timeToX turns
		// it into an x, and the drag starts at x 100 through the bar's vertical middle.
		drag(100, bar.timeToX(now + (TimeUtil.trimToDay(now) + 24 * HOUR - now) / 2), bar.getY() + bar.getHeight() / 2);
		assertFalse(moment.isLive());
		assertTrue(moment.getLocalTime() > TimeUtil.getLocalNow(moment.getTimeZone()));
		// The landscape stage's moment and the bar's moment must both have moved with the app's.
		assertEquals(moment.getLocalTime(), screen.getYostage().getModel().moment.getLocalTime());
		assertEquals(moment.getLocalTime(), bar.getMoment().getLocalTime());
		assertNotEquals(before, texts(indicator));
	}

	@Test
	public void theTrialLimitCutsTheBarAndTheTimelineOnlyWhileTheTrialIsInactive() throws Exception {
		StageScreen screen = start();
		TrialStatus trial = Host.geti().getModel().getTrialStatus();
		assertTrue(trial.isInactive());
		TimeBar bar = screen.getTimeBarController().requestView();
		ForecastPanel panel = screen.getForecastPanelController().requestView();
		// the controllers gave both the days the trial leaves (none counted in this build)
		momentAtTomorrow(12);
		assertFalse(texts(bar).contains("Weather forecast is limited"));
		// behind the check: a limit of 2 hours and 2 days
		bar.setLimitHour(2);
		panel.setFirstTileIndex(2);
		run.frames(10);
		assertTrue(texts(bar).contains("Weather forecast is limited"));
		List<DisplayObject> tiles = new ArrayList<>();
		collectTiles(panel, tiles);
		// Tiles count from 0, so with 2 set on the panel tile 1 keeps its forecast and tile 2 has
		// none.
		assertFalse(((DayTile) tiles.get(1)).hasNoForecast);
		assertTrue(((DayTile) tiles.get(2)).hasNoForecast);

		// Marking the full version bought and refreshing the trial makes it active, which must
		// lift both limits.
		BillingStandIn.setPurchasedByTest(License.FULL_VERSION, true);
		try {
			trial.refresh();
			run.frames(10);
			assertTrue(trial.isActive());
			assertFalse(texts(bar).contains("Weather forecast is limited"));
			tiles.clear();
			collectTiles(panel, tiles);
			assertFalse(((DayTile) tiles.get(2)).hasNoForecast);
		} finally {
			BillingStandIn.setPurchasedByTest(License.FULL_VERSION, false);
			trial.refresh();
			run.frames(10);
		}
	}

	/**
	 * Pre-order and regardless of visibility, so hidden tiles are collected too.
	 */
	private static void collectTiles(DisplayObject o, List<DisplayObject> out) {
		if (o instanceof DayTile) out.add(o);
		if (o instanceof DisplayObjectContainer) {
			for (DisplayObject c : ((DisplayObjectContainer) o).getChildren()) collectTiles(c, out);
		}
	}

	@Test
	public void theIndicatorShowsTwelveOrTwentyFourHoursAsTheSystemSettingSays() throws Exception {
		StageScreen screen = start();
		DisplayObject indicator = screen.getTimeIndicatorController().requestView();
		// The setting is written before the moment moves, so the redraw after the move is what
		// gets checked.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		momentAtTomorrow(15);
		assertTrue(texts(indicator).toString(), texts(indicator).contains("15"));
		assertFalse(texts(indicator).contains("pm"));
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "12");
		momentAtTomorrow(16);
		// With 12 hours, 16:00 shows as 4 with pm.
		assertTrue(texts(indicator).toString(), texts(indicator).contains("4"));
		assertTrue(texts(indicator).contains("pm"));
	}

	@Test
	public void theTemperatureLayerShowsTheForecastsRangeInTheSelectedUnits() throws Exception {
		StageScreen screen = start();
		TimeBar bar = screen.getTimeBarController().requestView();
		Moment moment = momentAtTomorrow(6);
		// The time zone is in hours; 2 gives an offset of 7,200,000 ms.
		long tz = (long) (moment.getTimeZone() * HOUR);
		long t0 = moment.getLocalTime();
		// Subtracting the offset turns tomorrow's local 06:00 and the second before the next 06:00
		// into GMT, so the range covers one day without its end point.
		TemperaturePointRange range = app.getModel().getMomentModel().day.findForecastTemperatureRangeGmtForGmtRange(t0 - tz, t0 + 24 * HOUR - 1000 - tz);
		UnitManager units = UnitManager.getInstance();
		String selected = units.getUnitSystem().getId();
		try {
			for (String id : new String[] {"metric", "us"}) {
				units.select(id);
				run.frames(10);
				List<String> labels = texts(bar.getLowerBar());
				String min = units.format("temperature", range.min.value, false);
				// If the unit system's format already carries a degree sign the label is compared
				// as it is; otherwise U+00B0 is appended.
				assertTrue(id + " " + labels, labels.contains(units.getUnitSystem().hasDegreeSign() ? min : min + "\u00b0"));
			}
		} finally {
			// Restores the unit system chosen before, even on failure.
			units.select(selected);
		}
	}
}
