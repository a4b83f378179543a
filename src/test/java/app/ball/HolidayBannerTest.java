/*
 * A Robolectric test that starts the app with the stub server's clock before the holiday, finds
 * the holiday banner in the event box and checks its day count, then steps the clock through a
 * table of days. Each step dispatches a change on the moment model's day so the banner recomputes,
 * and the test checks whether it is active and what count it shows.
 */
package app.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ball.ui.HolidayBanner;
import app.ball.ui.OverlayStage;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.event.Event;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HolidayBannerTest {
	private AppRun run;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: six days to Christmas Eve (and rain at home, see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
	}

	private MainApp start() throws InterruptedException {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	/**
	 * The banner's first visible text field, or null when none is showing.
	 */
	private static String days(HolidayBanner banner) {
		for (DisplayObject d : banner.getChildren()) {
			if (d instanceof TextField && d.isVisible()) return ((TextField) d).getText();
		}
		return null;
	}

	/** The banner shows from seven days before Christmas Eve (counting down) to the day after it. */
	@Test
	public void theBannerCountsTheDaysToTheHolidayInItsWindow() throws Exception {
		MainApp app = start();
		OverlayStage box = app.getView().screen.getEventBox();
		HolidayBanner banner = null;
		for (DisplayObject d : box.getChildren()) {
			// If several banners were present, the last one would be the one checked.
			if (d instanceof HolidayBanner) banner = (HolidayBanner) d;
		}
		assertNotNull(DisplayDumper.dump(box), banner);
		assertTrue(banner.isActive());
		assertEquals("6", days(banner));
		System.out.println(DisplayDumper.dump(box));
		// Rows: day of the month, expected active state, and the count shown (null for none), each
		// checked at noon UTC.
		Object[][] dates = {{16, false, null}, {17, true, "7"}, {24, true, null}, {25, true, null}, {26, false, null}};
		for (Object[] date : dates) {
			TimeUtil.setGmtCorrection(FootballTest.shiftTo(2026, Calendar.DECEMBER, (Integer) date[0], 12) / 60000);
			// The day change event is what makes the banner recompute for the new clock.
			app.getModel().getMomentModel().day.onChange.dispatch(new Event("change"));
			assertEquals("December " + date[0], date[1], banner.isActive());
			if ((Boolean) date[1]) assertEquals("December " + date[0], date[2], days(banner));
		}
	}
}
