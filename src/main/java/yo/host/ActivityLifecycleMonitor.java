/*
 * Tracks how many activities are started and how many are resumed through the application
 * lifecycle callbacks, and turns the two counts into one app state. The app is foreground when any
 * activity is resumed, visible when some are started but none resumed, and background when none
 * are started. Each start, resume, pause and stop callback adjusts a count and then calls
 * updateState, which recomputes the state and dispatches stateSignal only when it changed. For one
 * activity, the sequence started, resumed, paused, stopped gives visible, foreground, visible,
 * background.
 */
package yo.host;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import engine.core.Log2;
import rs.lib.mp.event.Signal;

/**
 * Determines app state: foreground, visible, background.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
	public static int STATE_FOREGROUND = 1;
	public static int STATE_VISIBLE = 2;
	public static int STATE_BACKGROUND = 3;
	private static String TAG = "ActivityLifecycle";
	/**
	 * Dispatched with a null payload; listeners read the public state field to learn the new
	 * value.
	 */
	public Signal stateSignal = new Signal<>();
	public int state = STATE_BACKGROUND;
	private int startedCount;
	private int resumedCount;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
		updateState();
		log("started, Activity=" + activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		log("resumed, Activity=" + activity);
		resumedCount++;
		updateState();
	}

	@Override
	public void onActivityPaused(final Activity activity) {
		log("paused, Activity=" + activity);
		// A pause without a matching resume is logged and the count stays at zero, since
		// updateState throws on a negative count.
		if (resumedCount == 0) {
			Log2.error("paused(), myResumed=0, model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER + ", A" + Build.VERSION.RELEASE);
		}
		else {
			resumedCount--;
		}
		updateState();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
		log("stopped, Activity=" + activity);
		// Resetting resumed here keeps computeState from throwing when no activity is started but
		// a resume was never paired with a pause.
		if (startedCount == 0 && resumedCount > 0) {
			Log2.error("stopped(), started=0, resumed>0"
							, "started=0 and resumed=" + resumedCount + ", model=" + Build.MODEL + ", manufacturer=" + Build.MANUFACTURER + ", A" + Build.VERSION.RELEASE
			);
			resumedCount = 0;
		}
		updateState();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	private int computeState() {
		if (startedCount == 0 && resumedCount == 0) {
			return STATE_BACKGROUND;
		}

		if (resumedCount > 0) {
			if (startedCount == 0) {
				throw new IllegalStateException("started=0 and resumed=" + resumedCount);
			}
			return STATE_FOREGROUND;
		}

		if (startedCount <= 0) {
			throw new IllegalStateException("started=" + startedCount + ", resumed=" + resumedCount);
		}
		return STATE_VISIBLE;
	}

	private void updateState() {
		if (resumedCount < 0) {
			throw new RuntimeException("resumed < 0");
		}
		if (startedCount < 0) {
			throw new RuntimeException("started < 0");
		}
		int state = computeState();
		if (this.state == state) {
			return;
		}
		this.state = state;
		log("change, this.state=" + getStateName(state));
		stateSignal.dispatch(null);
	}

	private void log(String s) {
		Log.d(TAG, s);
	}

	public String getStateName(int state) {
		if (state == STATE_FOREGROUND) return "foreground";
		if (state == STATE_VISIBLE) return "visible";
		if (state == STATE_BACKGROUND) return "background";
		throw new IllegalStateException("Unexpected state=" + state);
	}
}
