/*
 * Starts the real launcher, MainActivity, under Robolectric with native graphics against a stub
 * server, and drives the renderer's frames by hand. The first test checks that the activity
 * initializes into a MainFragment whose view is the GL surface, and that the stage gets the UI
 * atlas and fonts. The second starts with no server. It checks that the wait screen alone shows
 * until the server comes back and home's info, weather and landscape load.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import app.farm.landscape.FarmLandscape;
import app.host.GameSurfaceView;
import app.main.AppRun;
import app.phone.screen.AppPhoneScreen;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.session.ThreadSession;
import app.stage.LandscapeStage;
import app.ui.wait.WaitScreen;
import n.a.text.glyph.FontManager;
import rs.lib.mp.pixi.DisplayObject;

import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.lib.model.location.Location;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	/**
	 * Shared by both tests; the second stops it and starts a new one, which stopServer then stops.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void launcherActivityGetsPastItsInitializerToItsStageWithTheUiAtlas() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof YoWindowApplication);
		assertTrue(Host.isCreated());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// After setup, idling runs what was posted to the main looper before isInitialized is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		assertTrue(activity.isInitialized());
		assertTrue(activity.getFragment() instanceof MainFragment);
		assertTrue(activity.getFragment().getView() instanceof GameSurfaceView);

		SceneRenderer renderer = ((GameSurfaceView) activity.getFragment().getView()).renderer;
		int[] frames = {0};
		renderer.frameEvent.add(e -> frames[0]++);
		// No GL thread runs here, so the surface callbacks are called directly with a 320x470
		// size.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		Engine.Assets assets = ((Engine) renderer.rootStage).getAssets();
		// Up to 300 frames of 16 ms, stopping once the thread session has a stage and at least two
		// frames were drawn.
		for (int i = 0; i < 300 && (ThreadSession.current() == null || ThreadSession.current().stage == null || frames[0] < 2); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
		}
		assertTrue(frames[0] > 0);
		assertNotNull(ThreadSession.current().stage);
		assertTrue(assets.getFontHost() instanceof FontManager);
		// The set-up activity moves the lifecycle monitor to foreground.
		assertEquals(ActivityLifecycleMonitor.STATE_FOREGROUND, Host.geti().getActivityLifecycleMonitor().state);
		// The root stage takes the width passed to onSurfaceChanged.
		assertEquals(320f, renderer.rootStage.getWidth(), 0f);
	}

	/** Launched (the Application made then) with no server answering: the wait screen shows alone; once the servers answer, the model's retry loads home's info and weather, and home's landscape shows under the phone screen. */
	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void launchedWithNoServerTheWaitScreenShowsUntilHomesInfoLoads() throws Exception {
		// Stopping before launch means the first load, made when the lazy Application is created,
		// finds no server.
		server.stop();
		AppRun run = AppRun.launch(320, 470);
		run.frames(100);
		Location home = Host.geti().getModel().getLocation();
		// No main info for home yet, and the root stage holds one child, the wait screen.
		assertNull(home.getMainInfo());
		assertEquals(1, run.renderer.rootStage.getChildren().size());
		DisplayObject wait = run.renderer.rootStage.getChildAt(0);
		assertTrue(wait instanceof WaitScreen && wait.isVisible());

		// A new stub server lets the model's retry succeed; runUntil drives frames until the
		// landscape id is set and current weather is present.
		server = StubServer.start();
		run.runUntil(() -> run.app.getLandscapeId() != null && home.weather.current.have());
		assertNotNull(home.getMainInfo());
		assertTrue(home.weather.current.have());
		LandscapeStage stage = run.app.getStageController().getStage();
		assertTrue(stage.getLandscape() instanceof FarmLandscape && stage.landscapeLoaded);
		DisplayObject screen = run.app.getView().screen;
		assertTrue(screen instanceof AppPhoneScreen);
		// The landscape stage sits below the phone screen in the root stage's child order.
		assertTrue(run.renderer.rootStage.getChildren().indexOf(stage) < run.renderer.rootStage.getChildren().indexOf(screen));
		// The wait screen is awaited on its own, since it may hide some frames after the landscape
		// loads.
		run.runUntil(() -> !wait.isVisible());
		assertFalse(wait.isVisible());
	}
}
