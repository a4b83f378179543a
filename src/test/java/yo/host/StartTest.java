package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import yo.activity.MainActivity;
import yo.activity.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherActivityGetsPastItsInitializerToItsFragment() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof YoWindowApplication);
		assertTrue(Host.isCreated());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("yo.app");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		assertTrue(activity.isInitialized());
		assertTrue(activity.getFragment() instanceof MainFragment);
		assertNotNull(activity.getFragment().getView());
	}
}
