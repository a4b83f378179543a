/*
 * Decides whether downloads may run now, and relays activity lifecycle state changes on
 * changeSignal once subscribe has been called.
 */
package yo.host;

import rs.lib.mp.event.Signal;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.config.RemoteConfig;

/*
 * Gate for allowing/disallowing downloads.
 */
public class DownloadGate {
	private EventListener<Event> changeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			changeSignal.dispatch(null);
		}
	};
	private EventListener<Event> wakeListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {

		}
	};
    public Signal changeSignal = new Signal<>();

	/**
	 * Check if downloads are allowed now
	 */
	public boolean canDownload() {
        RemoteConfig settings = Host.geti().getRemoteConfig();
        boolean networkGate =
                Host.geti().getAppState().isDownloadAllowed();
        // With the network gate open, a running foreground service blocks downloads unless the
        // remote config flag allows scheduling them then; a closed network gate always returns
        // false.
        if (networkGate
                && Host.geti().isForegroundServiceRunning()
                && !settings.getBoolean("schedule_downloads_when_foreground_service_2")
                ) return false;
        else return networkGate;
	}

	/**
	 * True only when no activity is started, according to the lifecycle monitor.
	 */
	public boolean isBackground() {
		return Host.geti().getActivityLifecycleMonitor().state == ActivityLifecycleMonitor.STATE_BACKGROUND;
	}

	public void subscribe() {
		Host.geti().getActivityLifecycleMonitor().stateSignal.add(changeListener);
		Host.geti().onWake.add(wakeListener);
	}
}
