/*
 * Checks that the Host's download gate follows the app's lifecycle and the network under
 * Robolectric. It starts in the background with downloads allowed, leaves the background once an
 * activity is set up, and goes back when that activity pauses and stops. It refuses downloads once
 * no active network is reported.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadGateTest {
	@Test
	public void gateFollowsTheNetworkAndSignalsEachLifecycleChange() {
		DownloadGate gate = Host.geti().getDownloadGate();
		AtomicInteger changes = new AtomicInteger();
		// Counts every change signal; the counts below assume none fired before this listener was
		// added.
		gate.changeSignal.add(e -> changes.incrementAndGet());
		assertTrue(gate.isBackground());
		assertTrue(gate.canDownload());

		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		assertFalse(gate.isBackground());
		// background -> visible -> foreground
		assertEquals(2, changes.get());
		assertTrue(Host.geti().getAppState().isForeground());

		controller.pause().stop();
		assertTrue(gate.isBackground());
		// Pausing and stopping add two more signals, four in all, and leave the gate in the
		// background again.
		assertEquals(4, changes.get());

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the shadow reports no connection; canDownload must
		// then be false.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(gate.canDownload());
	}
}
