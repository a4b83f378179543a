/*
 * Starts the system's show-alarms intent and then finishes at once, so this activity never stays
 * on screen.
 */
package yo.host.ui.alarm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;

import engine.core.Log2;

/**
 * The landscape's alarm clock opens the device's alarm list: nothing in the app holds alarms, so
 * this activity hands on to the clock app and finishes.
 */
public class AlarmListActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		// NEW_TASK starts the clock app in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log2.warn("AlarmListActivity", "no alarm clock app: %s", e);
		}
		// finish runs whether or not the start worked; a missing clock app is only logged.
		finish();
	}
}
