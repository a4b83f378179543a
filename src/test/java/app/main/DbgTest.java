package app.main;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;
import yo.activity.MainActivity;
import yo.activity.MainFragment;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbgTest {
	static StubServer server;
	@org.junit.BeforeClass
	public static void s() throws Exception { server = StubServer.start(); }
	@Test
	public void dbg() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragment fragment = (MainFragment) activity.getFragment();
		SceneRenderer renderer = ((GameSurfaceView) fragment.getView()).renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		MainApp app = fragment.getApp();
		for (int i = 0; i < 200; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); renderer.onDrawFrame(null); Thread.sleep(2); }
		app.forecast.ui.StageScreen s = app.getView().screen;
		for (rs.lib.mp.u.DisplayObject c : s.getHud().getChildren()) System.out.println("HUD " + c.getClass().getName() + " " + c.name + " vis=" + c.isVisible());
		System.out.println("FP parent " + s.getForecastPanelController().requestView().parent + " TB parent " + s.getTimeBarController().requestView().parent);
		System.out.println("wait running=" + app.getViewController().getHost().isRunning() + " landscapeId=" + app.getLandscapeId());
		server.stop();
	}
}
