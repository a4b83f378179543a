/*
 * Keeps a one-hour window of download requests made while the app is in the foreground, fed by the
 * download monitor's dispatcher after subscribe is called.
 */
package yo.host;

import java.util.ArrayList;
import java.util.Date;

import rs.lib.mp.Debug;

import rs.lib.mp.download.DownloadsMonitor;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.host.config.RemoteConfig;

public class RequestTraceLog {
	private static class Entry {
		public Date time;
		public String text;
		public String tag;
		public Entry(Date time, String text) {
			this.time = time;
			this.text = text;
		}
	}
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	private EventListener<Event> requestListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			DownloadsMonitor.DownloadEvent event =
					(DownloadsMonitor.DownloadEvent)e;
			boolean foreground = Host.geti().getAppState().isForeground();
			String url = event.getUrl();
			// Requests marked as background in their URL are neither recorded nor trigger pruning.
			if (url != null && url.contains("&background&")) return;
			RemoteConfig settings = Host.geti().getRemoteConfig();
            Date nowDate = new Date();

			// Only foreground requests with tracing enabled are recorded, but the pruning below
			// runs for every non-background request.
			boolean allowForeground = foreground && !settings.isTraceDisabled();
            if (allowForeground) {
				Entry entry = new Entry(nowDate, url);
				entry.tag = event.getLabel();
				entries.add(entry);
            }

			int n = entries.size();
			for (int i = 0; i < n; i++) {
                Entry entry = entries.get(i);
                final int ONE_HOUR = 3600000;
                boolean outdated = entry.time.getTime() + ONE_HOUR < nowDate.getTime();
            	// Entries are appended in time order, so outdated ones sit at the front; an entry
            	// stamped 10:00:00 is outdated from 11:00:00.001. After a removal, i and n step
            	// back because the list shifted.
            	if (outdated) {
            		entries.remove(0);
                    i--;
            		n--;
				}
			}
			// Fewer than four requests in the last hour ends the handler.
			if (entries.size() < 4) return;

            if (!Debug.isDebug) return;
			String errorMessage = "";
			for (int i = 0, n1 = entries.size(); i < n1; i++) {
				Entry entry = entries.get(i);
				String timeText = entry.time.getHours()
						+ ":" + entry.time.getMinutes() + ":" + entry.time.getSeconds();
				errorMessage += entry.text + ", time=" + timeText;
				if (entry.tag != null) errorMessage += ", tag=" + entry.tag;
				errorMessage += "\n";
			}

		}
	};

	public void subscribe() {
		DownloadsMonitor.getDispatcher().add(requestListener);
	}

}
