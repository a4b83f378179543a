/*
 * Guards against request loops by keeping a one-minute window of download starts. Each start is
 * normalized and dispatched to listeners of the shared signal. It is then checked against the
 * queue: stale entries are dropped from the front, and an automatic start that would follow more
 * than ten automatic starts of the same url since the last queued manual start throws instead of
 * being recorded. The queue and signal are static, so all callers share one window until reset
 * clears it.
 */
package rs.lib.mp.download;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.ErrorReporter;
import engine.core.Log2;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.util.url.UrlUtil;

public final class DownloadsMonitor {
    private static Signal<DownloadEvent> dispatcher;
    /**
     * Oldest first, because starts are appended at the end and pruning always inspects index 0.
     */
    private static final ArrayList<DownloadEvent> eventQueue;

    /**
     * One recorded start: the normalized url, when it was made and whether it was manual; the same
     * object is dispatched and then queued.
     */
    public static final class DownloadEvent extends Event {
        private boolean manual;
        private String url;
        private Exception error;
        private String label;
        private long timestamp;

        public DownloadEvent(String url) {
            super("download");
            this.url = url;
        }

        public final boolean isManual() {
            return this.manual;
        }

        public final void setManual(boolean manual) {
            this.manual = manual;
        }

        public final String getUrl() {
            return this.url;
        }

        public final Exception getError() {
            return this.error;
        }

        public final void setError(Exception error) {
            this.error = error;
        }

        public final String getLabel() {
            return this.label;
        }

        public final void setLabel(String label) {
            this.label = label;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    static {
        new DownloadsMonitor();
        dispatcher = new Signal<>();
        eventQueue = new ArrayList<>();
    }

    private DownloadsMonitor()  {}

    /** Forgets the counted starts, as a new process would; App.init calls it when made again. */
    public static final void reset() {
        eventQueue.clear();
    }

    public static final Signal<DownloadEvent> getDispatcher() {
        return dispatcher;
    }

    /**
     * The thread check runs before anything else. Listeners are told of the start before the rate
     * check, so they also see starts that the check then rejects by throwing.
     */
    public static final void notifyStart(String inUrl, Exception error, String label, boolean manual) {
        ThreadController.Companion.getCurrent().checkThread();
        Log2.log("DownloadsMonitor.notifyStart(), url=" + inUrl + ", manual=" + manual);
        // The normalized form is what is stored and compared in the count below.
        String url = UrlUtil.normalize(inUrl);
        DownloadEvent download = new DownloadEvent(url);
        long timestamp = TimeUtil.now();
        download.setTimestamp(timestamp);
        download.setManual(manual);
        download.setLabel(label);
        download.setError(error);
        dispatcher.dispatch(download);
        int i = 0;

        // drop events older than one minute
        while (i < 1000) {
            if (eventQueue.size() == 0) {
                break;
            }
            DownloadEvent item = eventQueue.get(0);
            long timeSpan = timestamp - item.getTimestamp();
            // An entry is kept only if its age is between 0 and 60000 ms, so entries stamped later
            // than now are dropped too. For example, at now 100000 an entry stamped 30000 (age
            // 70000) is removed and one stamped 50000 (age 50000) stops the loop.
            if (timeSpan <= 60000 && timeSpan >= 0) {
                break;
            }
            eventQueue.remove(0);
            i += 1;
        }
        // Hitting the cap of 1000 removals is only reported, not thrown, so the start still goes
        // on to the count.
        if (i == 1000) {
            ErrorReporter.report(new IllegalStateException("Too many iterations"));
        }
        if (!manual) {
            // count automatic requests to the same url; a manual event restarts the count
            int count = 0;
            int size = eventQueue.size();
            // The whole remaining queue is scanned.
            i = 0;
            while (i < size) {
                DownloadEvent item = eventQueue.get(i);
                DownloadEvent ev = item;
                if (ev.isManual()) {
                    count = 0;
                    i += 1;
                    continue;
                }
                if (Intrinsics.areEqual((Object) ev.getUrl(), (Object) download.getUrl())) count += 1;
                i += 1;
            }
            // The current event is not in the queue yet, so eleven earlier matches are needed: the
            // twelfth automatic start of one url inside the window throws. The rejected event is
            // never appended, so it does not add to later counts.
            if (count > 10) {
                ErrorReporter.setValue("url", download.getUrl());
                // The stack is attached only when the caller passed an earlier error.
                ErrorReporter.setValue("stack", download.getError() != null ? Log2.getStackTrace(download.getError()) : null);
                throw new IllegalStateException("more than 10 requests per minute");
            }
        }
        // Manual starts are always appended, and automatic ones only after passing the count.
        eventQueue.add(download);
    }
}
