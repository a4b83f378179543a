/*
 * Tests the alarm clock prompt guide, with the app launched under Robolectric against a stub
 * server. The prompt is wanted only when the alarm provider lists an alarm and the notification
 * channel "alarms" is muted. It is also held back for a day after the last showing. When the alarm
 * can ring again, the check resets the stored last time to zero. In the launch test the main
 * screen shows the prompt as an AlertDialog and stores its time. The prompt then closes on its
 * negative button and is not due again.
 */
package yo.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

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
import org.robolectric.shadows.ShadowDialog;

import app.ball.FootballTest;
import app.main.AppRun;
import rs.lib.mp.time.TimeUtil;
import yo.activity.MainActivity;
import yo.host.settings.options.LandscapeOptions;
import yo.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmClockTutorialTest {
	/** The alarm clock's alarms, as its provider would list them. */
	public static class Alarms extends ContentProvider {
		/**
		 * The count is static so the test can change it after Robolectric has built the provider
		 * instance.
		 */
		static int count;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
			// With count set to 1, the cursor holds a single row with _id 1.
			for (int i = 0; i < count; i++) cursor.addRow(new Object[] {i + 1});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 18 December 2026, 09:00 UTC: rain at home in the stub weather (see FootballTest). */
	@ClassRule
	public static final TestRule server = AppRun.server(FootballTest.shiftTo(2026, Calendar.DECEMBER, 18, 9));

	@After
	public void reset() {
		// The clock correction, the stored prompt time and the alarm count are static state that
		// would otherwise leak into the next test.
		TimeUtil.setGmtCorrection(0);
		LandscapeOptions.alarmPrompt.setLastTime(0L);
		Alarms.count = 0;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** An alarm set and the "alarms" channel turned off. */
	private static void mutedAlarm() {
		// Registers Alarms under this authority, so queries to it reach the fake provider.
		Robolectric.buildContentProvider(Alarms.class).create("yo.app.alarms");
		Alarms.count = 1;
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// IMPORTANCE_NONE blocks the channel, so its notifications are neither seen nor heard.
		manager.createNotificationChannel(new NotificationChannel("alarms", "Alarms", NotificationManager.IMPORTANCE_NONE));
	}

	@Test
	public void aMutedAlarmPromptsOnTheMainScreenAndSkipEndsTheGuide() throws Exception {
		mutedAlarm();
		// The division by 60000 turns the stub server's clock shift into the minutes the
		// correction takes.
		TimeUtil.setGmtCorrection(StubServer.clockShift / 60000);
		AppRun run = AppRun.launch(320, 470);
		MainActivity activity = run.activity;
		// The prompt appears some time after launch, so the run loops until an AlertDialog is the
		// latest dialog.
		run.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		// Showing the prompt stores the time that starts the one-day wait.
		assertTrue(LandscapeOptions.alarmPrompt.getLastTime() > 0);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The stored time is now, so the one-day wait blocks a second prompt.
		assertFalse("not again within a day", AlarmClockTutorial.shouldShowAlarmPrompt(activity));
	}

	@Test
	public void thePromptWaitsADayAndNeedsAMutedAlarm() {
		assertFalse("no alarms", AlarmClockTutorial.shouldShowAlarmPrompt(context()));
		mutedAlarm();
		assertTrue(AlarmClockTutorial.shouldShowAlarmPrompt(context()));
		long now = TimeUtil.now();
		// One minute short of a day is still too soon.
		LandscapeOptions.alarmPrompt.setLastTime(now - TimeUtil.DAY + TimeUtil.MINUTE);
		assertFalse("shown less than a day ago", AlarmClockTutorial.shouldShowAlarmPrompt(context()));
		// At exactly one day the prompt is due again, so the bound is inclusive.
		LandscapeOptions.alarmPrompt.setLastTime(now - TimeUtil.DAY);
		assertTrue(AlarmClockTutorial.shouldShowAlarmPrompt(context()));
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Deleting the muted channel leaves the alarm free to ring. The prompt is then no longer
		// wanted, and the check also clears the stored time.
		manager.deleteNotificationChannel("alarms");
		assertFalse("the alarm can ring", AlarmClockTutorial.shouldShowAlarmPrompt(context()));
		assertEquals("the neglect is forgotten", 0L, LandscapeOptions.alarmPrompt.getLastTime());
	}
}
