package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.host.GameSurfaceView;
import app.render.gl.SceneRenderer;

import yo.activity.MainActivity;
import yo.activity.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherActivityGetsPastItsInitializerToItsStage() {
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
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(2, frames[0]);
		assertEquals(320f, renderer.rootStage.getWidth(), 0f);
	}
}
