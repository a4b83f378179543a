package app.stage.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ball.FootballTest;
import app.host.GameSurfaceView;
import app.main.MainApp;
import app.render.gl.SceneRenderer;
import rs.lib.gl.view.LabelControl;
import n.a.text.glyph.TextField;
import rs.lib.gl.control.DisplayDumper;
import rs.lib.mp.u.DisplayObject;
import rs.lib.mp.time.TimeUtil;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialLinkTest {
	private static StubServer server;
	private SceneRenderer renderer;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.clockShift = FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9);
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		StubServer.clockShift = 0;
	}

	@After
	public void resetClock() {
		TimeUtil.setGmtCorrection(0);
	}

	private MainApp start() throws InterruptedException {
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragment fragment = (MainFragment) activity.getFragment();
		renderer = ((GameSurfaceView) fragment.getView()).renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		MainApp app = fragment.getApp();
		runUntil(() -> app.getStageController() != null && app.getLandscapeId() != null);
		return app;
	}

	private void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
			Thread.sleep(2);
		}
	}

	/** The bar at the screen's bottom, above the entry: a social page on the left, the forecast provider on the right. */
	@Test
	public void theBarShowsTheSocialLinkAndTheForecastProvider() throws Exception {
		MainApp app = start();
		SocialLinkPanel bar = null;
		for (DisplayObject d : app.getView().screen.getChildren()) {
			if (d instanceof SocialLinkPanel) bar = (SocialLinkPanel) d;
		}
		assertNotNull(DisplayDumper.dump(app.getView().screen), bar);
		assertTrue(bar.isVisible());
		assertEquals(app.getView().screen.getHeight(), bar.getY() + bar.getHeight() + ((yo.app.ui.controller.AppScreen) app.getView().screen).getSpriteEntry().getHeight(), 0.5f);
		System.out.println(DisplayDumper.dump(bar));
		LabelControl link = (LabelControl) bar.getChildren().get(0);
		String name = link.getLabel().getText();
		assertTrue(name, name.contains("Nimbus"));
		LabelControl provider = (LabelControl) bar.getChildren().get(1);
		assertEquals("Forecast: stub", provider.getLabel().getText());
		assertTrue(provider.getX() + provider.getWidth() <= bar.getWidth());
	}
}
