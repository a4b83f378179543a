/*
 * Holds one process-wide App with the application context, the main looper, a Handler and a
 * ThreadController on that looper, and a worker thread. Each call to init builds a new instance,
 * and every static getter returns the latest one, so init must run before any getter. The
 * constructor also registers a broadcast receiver for clock, time zone, date and locale intents
 * and forwards them to onChange and to TimeUtil's signals. The handler, thread and context getters
 * return the same few objects under different names.
 */
package engine.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import rs.lib.mp.download.DownloadsMonitor;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.time.TimeFormat;
import rs.lib.mp.time.TimeUtil;

/**
 * The app's context: the Android context and the main thread. The Host creates it.
 */
public final class App {
	/**
	 * The name of a resource that this build of the app could not find, or null.
	 */
	public static String resourceError;

	private static App instance;

	public final Context context;
	public final Looper looper;
	public final ThreadController mainThread;
	public final ThreadController threadController;
	public final ThreadController thread;
	public final ThreadController threads;
	/** A worker thread for work kept off the main thread. */
	public final ThreadController backgroundThread = ThreadController.createWorker("background");
	/** Dispatched when the clock, the time zone, the 24-hour setting or the locale change. */
	public final Signal<Event> onChange = new Signal<>();
	private final Handler handler;

	private App(Context context) {
		// Uses the application context when there is one, else the context as given; the receiver
		// below is registered on this same context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		looper = Looper.getMainLooper();
		handler = new Handler(looper);
		mainThread = new ThreadController(looper);
		// threadController, thread and threads all refer to the same object as mainThread.
		threadController = mainThread;
		thread = mainThread;
		threads = mainThread;
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String action = intent.getAction();
				// A date change only dispatches TimeUtil.onDayChange and returns, so neither
				// onChange nor changeSignal fires for it.
				if (Intent.ACTION_DATE_CHANGED.equals(action)) {
					TimeUtil.onDayChange.dispatch(new Event("change"));
					return;
				}
				// A minute tick reaches only changeSignal and a locale change reaches only
				// onChange; a time or time-zone change reaches both.
				if (!Intent.ACTION_TIME_TICK.equals(action)) {
					onChange.dispatch(new Event("change"));
				}
				if (!Intent.ACTION_LOCALE_CHANGED.equals(action)) {
					TimeUtil.changeSignal.dispatch(new Event("change"));
				}
			}
		}, filter);
	}

	public static App init(Context context) {
		// On re-init, the previous instance's worker thread is disposed and DownloadsMonitor is
		// reset before the new instance replaces it.
		if (instance != null) {
			instance.backgroundThread.dispose();
			DownloadsMonitor.reset();
		}
		instance = new App(context);
		return instance;
	}

	public static App getInstance() {
		return instance;
	}

	public static App geti() {
		return instance;
	}

	public static App instance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public Context getAndroidContext() {
		return context;
	}

	/** The app runs without network (Config.isOffline). */
	public boolean isOfflineMode() {
		return Config.isOffline;
	}

	public Handler getHandler() {
		return handler;
	}

	public Handler getUiHandler() {
		return handler;
	}

	public Handler getMainHandler() {
		return handler;
	}

	/** The UI (main) thread. */
	public ThreadController getUiThread() {
		return mainThread;
	}

	public ThreadController getMainThreadController() {
		return mainThread;
	}

	public boolean isNetworkAvailable() {
		return rs.lib.mp.network.platform.http.config.Connectivity.isOnline();
	}

	public boolean isOnline() {
		return rs.lib.mp.network.platform.http.config.Connectivity.isOnline();
	}

	public boolean isMainThread() {
		return mainThread.isCurrentThread();
	}

	public boolean isUiThread() {
		return mainThread.isCurrentThread();
	}

	public void assertMainThread() {
		mainThread.checkThread();
	}

	public void checkThread() {
		mainThread.checkThread();
	}

	public TimeFormat getTimeFormat() {
		// Reads the system 24-hour setting on every call, so each new TimeFormat reflects the
		// current setting.
		return new TimeFormat(DateFormat.is24HourFormat(context));
	}
}
