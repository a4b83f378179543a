/*
 * Starts the app with the stub server's clock shifted to a fixed moment and checks the bar at the
 * bottom of the phone screen: it is visible, ends where the sprite entry starts, and holds the
 * social link on the left and the provider label within its width. The GMT correction is set
 * before each start and reset after each test.
 */
package app.stage.social;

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

import app.ball.FootballTest;
import app.main.AppRun;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import rs.lib.gl.view.LabelControl;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialLinkTest {
	private AppRun run;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	@After
	public void resetClock() {
		// Resetting to 0 keeps the shift from reaching later tests in the same JVM.
		TimeUtil.setGmtCorrection(0);
	}

	private MainApp start() throws InterruptedException {
		// clockShift is divided by 60000 to give minutes, so 3,600,000 ms gives 60; it is set
		// before AppRun.start so the app starts on the shifted time.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		run = AppRun.start(320, 470);
		renderer = run.renderer;
		return run.app;
	}

	/** The bar at the screen's bottom, above the entry: a social page on the left, the forecast provider on the right. */
	@Test
	public void theBarShowsTheSocialLinkAndTheForecastProvider() throws Exception {
		MainApp app = start();
		SocialLinkPanel bar = null;
		// Only the screen's direct children are searched, and the last SocialLinkPanel found wins.
		for (DisplayObject d : app.getView().screen.getChildren()) {
			if (d instanceof SocialLinkPanel) bar = (SocialLinkPanel) d;
		}
		assertNotNull(DisplayDumper.dump(app.getView().screen), bar);
		assertTrue(bar.isVisible());
		// Bar bottom plus entry height must equal the screen height within half a pixel, so
		// nothing lies between bar and entry.
		assertEquals(app.getView().screen.getHeight(), bar.getY() + bar.getHeight() + ((yo.app.ui.controller.AppScreen) app.getView().screen).getSpriteEntry().getHeight(), 0.5f);
		System.out.println(DisplayDumper.dump(bar));
		// Child 0 is the social link and child 1 the provider label.
		LabelControl link = (LabelControl) bar.getChildren().get(0);
		String name = link.getLabel().getText();
		assertTrue(name, name.contains("Nimbus"));
		LabelControl provider = (LabelControl) bar.getChildren().get(1);
		assertEquals("Forecast: stub", provider.getLabel().getText());
		assertTrue(provider.getX() + provider.getWidth() <= bar.getWidth());
	}
}
