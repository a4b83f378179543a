/*
 * Drives StoragePermissionWizard through its dialogs and the system folder picker under
 * Robolectric, and checks what it reports to resultDispatcher listeners. Both tests host the
 * wizard on a headless Fragment added to a set-up activity and collect every Result in a list.
 * They read dialogs through lastDialog, which first idles the main looper so that posted dialog
 * work has run. The first test follows a cancelled pick back to the dialog, then a granted tree,
 * then a second start that ends without any dialog; the second test cancels the dialog itself.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import support.result.ActivityResultController;
import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class StoragePermissionWizardTest {
	/**
	 * Dialogs appear through posted main-thread work, so the looper is drained before asking
	 * Robolectric for the most recent dialog; the cast expects that dialog to be an appcompat
	 * AlertDialog.
	 */
	private static AlertDialog lastDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses the positive button of whatever dialog is latest, then idles again so the click's
	 * effects, such as launching the picker, have happened before the caller checks them.
	 */
	private static void next() {
		lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theFolderPickedIsKeptAndAFailedPickAsksAgain() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Fragment fragment = new Fragment();
		// commitNow attaches the fragment synchronously, so it is already attached to the activity
		// when the wizard is built on it.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
		StoragePermissionWizard wizard = new StoragePermissionWizard(fragment, new ActivityResultController());
		List<StoragePermissionWizard.Result> results = new ArrayList<>();
		wizard.resultDispatcher.add(results::add);
		// Precondition: the landscape folder starts without permission; otherwise a start could
		// finish at once, as the last part of this test shows.
		assertFalse(Host.geti().getModel().getLandscapeFolder().hasPermission());

		wizard.start(StoragePermissionWizard.Mode.MIGRATION);
		// MIGRATION mode shows the dialog's checkbox, while RESTORATION leaves it GONE, as the
		// second test checks.
		assertEquals(View.VISIBLE, lastDialog().findViewById(R.id.alert_checkbox).getVisibility());
		next();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
		// the picker backed out of: the dialog again
		AlertDialog first = lastDialog();
		// A RESULT_CANCELED with no data emits no Result; instead a new dialog replaces the old
		// one, which the reference comparison checks.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(lastDialog() != first);
		assertTrue(results.isEmpty());

		next();
		request = shadowOf(activity).getNextStartedActivityForResult();
		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AYoWindow");
		// The tree URI comes back as the result's data. Exactly one OK is expected, the show-again
		// flag is cleared, and the folder now reports permission.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
		assertEquals(1, results.size());
		assertEquals(StoragePermissionWizard.Result.OK, results.get(0));
		assertFalse(wizard.getShowAgain());
		assertTrue(Host.geti().getModel().getLandscapeFolder().hasPermission());

		// access kept: done at once, no dialog
		AlertDialog last = lastDialog();
		// With the permission kept, start emits OK synchronously, so results.get(1) is read
		// without idling and the latest dialog is still the same object.
		wizard.start(StoragePermissionWizard.Mode.SAVE_LANDSCAPE);
		assertEquals(StoragePermissionWizard.Result.OK, results.get(1));
		assertTrue(lastDialog() == last);
	}

	@Test
	public void cancellingTheDialogCancels() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Fragment fragment = new Fragment();
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
		StoragePermissionWizard wizard = new StoragePermissionWizard(fragment, new ActivityResultController());
		List<StoragePermissionWizard.Result> results = new ArrayList<>();
		wizard.resultDispatcher.add(results::add);
		wizard.start(StoragePermissionWizard.Mode.RESTORATION);
		assertEquals(View.GONE, lastDialog().findViewById(R.id.alert_checkbox).getVisibility());
		// Calling cancel rather than pressing a button ends the wizard; after idling, the
		// listener's first result is CANCELLED.
		lastDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StoragePermissionWizard.Result.CANCELLED, results.get(0));
	}
}
