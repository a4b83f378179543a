/*
 * Drives BackgroundLocationPermission through the branches of its request flow, using a host
 * activity that records the permissions requested and the listener for their results. Each
 * requestPermissions call ends in a result code that the test checks. The dialogs are answered
 * through their buttons, and the system's answer is fed to the stored listener by hand. Whether a
 * rationale comes first depends on whether the system would show one for background location,
 * which is set through the package manager's shadow.
 */
package yo.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lib.android.system.permission.PermissionHelper;
import ui.activity.ActivityProvider;
import ui.activity.ResultListener;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationPermissionTest {
	private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
	/**
	 * G and D shorten the grant codes in the answer arrays.
	 */
	private static final int G = PackageManager.PERMISSION_GRANTED;
	private static final int D = PackageManager.PERMISSION_DENIED;

	/**
	 * Requests go to the system through PermissionHelper. The listener is kept so that the test
	 * can answer in place of the system's callback.
	 */
	public static class HostActivity extends AppCompatActivity implements ActivityProvider {
		String[] requested;
		ResultListener listener;

		public Activity getActivity() {
			return this;
		}

		public void requestPermissions(int requestCode, String[] permissions, ResultListener listener) {
			PermissionHelper.requestPermissions(this, requestCode, permissions);
			requested = permissions;
			this.listener = listener;
		}
	}

	private static AlertDialog lastDialog() {
		// Idling first lets the dialog that was just requested appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(int button) {
		lastDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void askedThroughTheDialogAndTheSystemThenTheSettingsOnceDenied() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		BackgroundLocationPermission permission = new BackgroundLocationPermission(activity, 2);
		AtomicInteger signals = new AtomicInteger();
		permission.listeners.add(e -> signals.incrementAndGet());

		// never asked: the rationale, then "Next" asks the system for fine and background location
		permission.requestPermissions();
		click(DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, BACKGROUND}, activity.requested);
		// The answer array follows the order of activity.requested.
		activity.listener.onResult(new int[]{G, G});
		assertEquals(1, permission.getResult());

		// an interrupted request: not granted, nothing more to do (the system offers a rationale after
		// a first ask)
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, true);
		permission.requestPermissions();
		click(DialogInterface.BUTTON_POSITIVE);
		// An empty result array, which Android delivers when a request is interrupted, gives
		// result 2.
		activity.listener.onResult(new int[0]);
		assertEquals(2, permission.getResult());

		// the rationale cancelled
		permission.requestPermissions();
		// Cancelling the dialog instead of pressing a button gives result 3.
		lastDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, permission.getResult());

		// background denied at the system's prompt: the settings dialog, skipped
		permission.requestPermissions();
		click(DialogInterface.BUTTON_POSITIVE);
		activity.listener.onResult(new int[]{G, D});
		// The negative button of the settings dialog skips it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, permission.getResult());

		// asked before and no rationale offered any more: straight to the settings, which open
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BACKGROUND, false);
		permission.requestPermissions();
		// With no rationale to offer, the first dialog leads to settings, and its positive button
		// opens the app's details settings screen.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(3, permission.getResult());

		// granted meanwhile: no dialog
		shadowOf(activity.getApplication()).grantPermissions(BACKGROUND);
		permission.requestPermissions();
		assertEquals(1, permission.getResult());
		// Six requests were made in all, and the listener's count matches them.
		assertEquals(6, signals.get());
	}
}
