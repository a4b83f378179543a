package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import app.host.GameSurfaceView;
import app.render.gl.Engine;
import app.render.gl.SceneRenderer;
import app.session.ThreadSession;
import n.a.text.glyph.FontManager;

import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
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
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		assertTrue(activity.isInitialized());
		assertTrue(activity.getFragment() instanceof MainFragment);
		assertTrue(activity.getFragment().getView() instanceof GameSurfaceView);

		SceneRenderer renderer = ((GameSurfaceView) activity.getFragment().getView()).renderer;
		int[] frames = {0};
		renderer.frameEvent.add(e -> frames[0]++);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		Engine.Assets assets = ((Engine) renderer.rootStage).getAssets();
		for (int i = 0; i < 300 && (ThreadSession.current() == null || ThreadSession.current().stage == null || frames[0] < 2); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			renderer.onDrawFrame(null);
		}
		assertTrue(frames[0] > 0);
		assertNotNull(ThreadSession.current().stage);
		assertTrue(assets.getFontHost() instanceof FontManager);
		assertEquals(ActivityLifecycleMonitor.STATE_FOREGROUND, Host.geti().getActivityLifecycleMonitor().state);
		assertEquals(320f, renderer.rootStage.getWidth(), 0f);
	}
}
