/*
 * Tests the background location guide: its decision rule and its flow through the launched app.
 * The prompt is wanted only when all of these hold: geolocation is on, a widget or the live
 * wallpaper is present, background location is not granted, and two days have passed since the
 * last showing. Granting the permission also clears the stored time. In the flow test, the
 * rationale's positive button leads to a system request whose second permission is background
 * location. Denying it brings up a settings dialog. Skipping that dialog ends the guide, and the
 * prompt stays enabled but is not due for two days.
 */
package yo.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import yo.wallpaper.Wallpaper;
import yo.widget.WidgetController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundLocationTutorialTest {
	private static final String BACKGROUND = "android.permission.ACCESS_BACKGROUND_LOCATION";
	/**
	 * Kept so that reset can destroy the engine that setWallpaper created; it stays null when a
	 * test sets no wallpaper.
	 */
	private Wallpaper.WallpaperEngine engine;

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	/** The clock, the wallpaper and the prompt's options go back as they were, saved (the options outlive a test). */
	@After
	public void reset() {
		TimeUtil.setGmtCorrection(0);
		// Without this call the engine would outlive the test.
		if (engine != null) engine.onDestroy();
		LandscapeOptions.backgroundLocationPrompt.setLastTime(0L);
		Options.getWrite().apply();
	}

	/** The app's live wallpaper set: the system has created its engine. */
	private void setWallpaper() {
		// Building the service through Robolectric runs its onCreate. The engine's own onCreate is
		// then called by hand with its surface holder, as the wallpaper framework would do.
		Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
		engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
	}

	private static Activity activity() {
		// setup() takes the plain activity through creation to a resumed, visible state, which
		// gives the check a live host.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static AlertDialog dialog() {
		// Idling first lets queued UI work show the dialog before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void theWallpapersPromptAsksDeniedGoesToSettingsSkipEndsItAndIsRemembered() throws Exception {
		setWallpaper();
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		AppRun run = AppRun.launch(320, 470);
		// Geolocation is turned on after launch, because the prompt requires it.
		Host.getInstance().getModel().getLocationManager().setGeoLocationEnabled(true);
		run.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog ask = dialog();
		assertNotNull("the rationale", ask);
		// The dialog must belong to this guide rather than to another active one.
		assertTrue(run.fragment.getGuideHost().getActiveGuide() instanceof BackgroundLocationTutorial);
		String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.startsWith("YoWindow Wallpaper is not able to display your current location."));
		// Showing the rationale stores the time that starts the two-day wait.
		assertTrue(LandscapeOptions.backgroundLocationPrompt.getLastTime() > 0);

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf((Activity) run.activity).getLastRequestedPermission();
		assertNotNull("the system's request", request);
		// Index 1 holds background location, which is the permission the answer below denies.
		assertEquals(BACKGROUND, request.requestedPermissions[1]);
		// The results follow the order of the requested permissions: the first is granted and
		// background location is denied.
		run.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		AlertDialog settings = dialog();
		// A new dialog, the one leading to settings, takes the rationale's place.
		assertNotSame("the settings dialog", ask, settings);
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull("the guide ended", run.fragment.getGuideHost().getActiveGuide());
		// Skipping keeps the prompt enabled, so it can return once two days have passed.
		assertTrue("remind later", LandscapeOptions.backgroundLocationPrompt.isEnabled());
		assertFalse("not again within two days", BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(run.activity));
	}

	@Test
	public void thePromptNeedsGeoLocationAWidgetOrWallpaperAndTwoDays() {
		Activity activity = activity();
		Host host = Host.getInstance();
		host.getModel().getLocationManager().setGeoLocationEnabled(true);
		assertFalse("neither widget nor wallpaper", BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		// Any widget counts, and a single WidgetInfo with id 1 is enough.
		host.getWidgetController().getWidgets().add(new WidgetController.WidgetInfo(1, null));
		assertTrue(BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		host.getModel().getLocationManager().setGeoLocationEnabled(false);
		assertFalse("geo location off", BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		host.getModel().getLocationManager().setGeoLocationEnabled(true);
		long now = TimeUtil.now();
		// One minute short of two days holds the prompt back; the next check shows that exactly
		// two days lets it through.
		LandscapeOptions.backgroundLocationPrompt.setLastTime(now - 2 * TimeUtil.DAY + TimeUtil.MINUTE);
		assertFalse("shown less than two days ago", BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		LandscapeOptions.backgroundLocationPrompt.setLastTime(now - 2 * TimeUtil.DAY);
		assertTrue(BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		// Granting through the application's shadow makes the permission check pass for any
		// context, including the activity.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(BACKGROUND);
		assertFalse("granted", BackgroundLocationTutorial.shouldShowBackgroundLocationPrompt(activity));
		// Here the granted permission makes the check reset the stored time to zero.
		assertEquals("the neglect is forgotten", 0L, LandscapeOptions.backgroundLocationPrompt.getLastTime());
	}
}
