/*
 * Tests the storage prompt guide, which offers to move the user's landscapes to a folder chosen
 * through the system picker. The prompt is wanted only when read access to external storage is
 * granted, a landscape file exists in the landscape directory, the prompt is enabled, and a day
 * has passed since the last showing. When there is nothing to move, the check disables the prompt
 * altogether. In the flow test the dialog's positive button starts an ACTION_OPEN_DOCUMENT_TREE
 * pick. Returning a folder ends the guide, gives the landscape folder its permission and disables
 * the prompt.
 */
package yo.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.ball.FootballTest;
import app.main.AppRun;
import rs.lib.mp.time.TimeUtil;
import yo.host.Host;
import yo.host.settings.options.LandscapeOptions;
import yo.lib.model.repository.Options;
import yo.stub.StubServer;
import yo.valdero.core.LandscapeDirectory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationFilesTutorialTest {
	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	/** The prompt's options go back as they were, saved (the options outlive a test in the sandbox). */
	@After
	public void reset() {
		// The clock correction is static and would otherwise shift the time in the next test.
		TimeUtil.setGmtCorrection(0);
		LandscapeOptions.storagePrompt.setLastTime(0L);
		// Re-enabling undoes the disabling that both tests cause.
		LandscapeOptions.storagePrompt.setEnabled(true);
		Options.getWrite().apply();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Read access granted and a landscape of the user's in the folder. */
	private static void landscapeToMove() throws Exception {
		// Grants made through the application's shadow hold for the rest of the test.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		// createNewFile returns false if the file already exists, so the assertion also catches a
		// file left behind by an earlier test.
		assertTrue(new File(new LandscapeDirectory(context()).getPath(1), "mine.yla").createNewFile());
	}

	@Test
	public void theStoragePromptGoesThroughTheFolderPickAndIsRemembered() throws Exception {
		landscapeToMove();
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		AppRun run = AppRun.launch(320, 470);
		// The dialog appears some time after launch, so the run loops until an AlertDialog is the
		// latest dialog.
		run.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("the wizard's dialog", dialog);
		// The time stored on showing starts the one-day wait.
		assertTrue(LandscapeOptions.storagePrompt.getLastTime() > 0);
		GuideTutorial guide = run.fragment.getGuideHost().getActiveGuide();
		assertTrue(guide instanceof LocationFilesTutorial);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity activity = shadowOf((Activity) run.activity);
		// The guide starts the picker for a result, and the shadow hands back that pending start
		// with its intent.
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		assertNotNull("the folder pick", pick);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
		Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AYoWindow");
		// receiveResult delivers RESULT_OK with the chosen tree URI as data, as the picker would.
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(folder));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("the guide ended", null, run.fragment.getGuideHost().getActiveGuide());
		assertTrue(Host.getInstance().getModel().getLandscapeFolder().hasPermission());
		// Once a folder is granted, the prompt is switched off rather than merely postponed.
		assertFalse("not again: the folder is granted", LandscapeOptions.storagePrompt.isEnabled());
		// With the prompt disabled, the check fails whatever the stored time.
		assertFalse(LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
	}

	@Test
	public void thePromptNeedsReadAccessLandscapesAndADay() throws Exception {
		assertFalse("no read access", LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		// Read access alone is not enough: with no landscape file the check fails, and it also
		// switches the prompt off.
		assertFalse("nothing to move", LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
		assertFalse("off for good", LandscapeOptions.storagePrompt.isEnabled());
		// Switched on again by hand, because the previous check turned it off.
		LandscapeOptions.storagePrompt.setEnabled(true);
		landscapeToMove();
		assertTrue(LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
		long now = TimeUtil.now();
		// One minute short of a day holds the prompt back; the next check shows that exactly a day
		// lets it through.
		LandscapeOptions.storagePrompt.setLastTime(now - TimeUtil.DAY + TimeUtil.MINUTE);
		assertFalse("shown less than a day ago", LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
		LandscapeOptions.storagePrompt.setLastTime(now - TimeUtil.DAY);
		assertTrue(LocationFilesTutorial.shouldShowLocationFilesPrompt(context()));
	}
}
