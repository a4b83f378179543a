/*
 * Keeps the rotating random landscape state: the current id, whether it was seen, a downloaded
 * next id, the local switch time, a switch counter and up to seven earlier ids. seeCurrent starts
 * the cycle: it queues a WorkManager download when no next id exists and fixes the next switch
 * time. onNextReady stores the downloaded id. updateSwitch then either switches at once or arms a
 * one-shot timer. switchLandscape promotes next to current, records history and queues the next
 * download. After readState, setters mark the controller pending, and flush points write the state
 * back through it.
 */
package yo.host;

import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import engine.core.App;
import lib.core.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Debug;
import engine.core.Log2;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;

import yo.host.settings.BuildConfig;
import yo.host.settings.HostModel;

public final class RandomLandscape {
    /**
     * Grows by one per switchLandscape and is persisted as "counter".
     */
    private long counter;
    /**
     * If the current landscape was shown to the user at least once.
     */
    private boolean currentSeen;
    /**
     * Receives markPending on every change after readState and flush at each save point.
     */
    private RandomLandscapeController host;
    /**
     * Caps history; when an eighth id is added, the oldest at index 0 is dropped.
     */
    private final int maxHistorySize = 7;
    public final Signal<Event> onSwitched = new Signal<>();
    /**
     * Length of one switch period: a day by default, or a minute in development builds on most
     * devices. It is also the rounding unit in findNextSwitchLocalTime and the fallback in
     * computeNextLoadDelay.
     */
    private long switchDelayMs;
    /**
     * When to switch current and next landscapes, local time.
     */
    private long switchLocalTime;
    /**
     * Its delay is replaced by scheduleSwitch before every start.
     */
    private final Timer switchTimer;
    private EventListener<Event> switchListener;

    /**
     * History of random landaspe ids
     */
    private final ArrayList<String> history = new ArrayList<>(maxHistorySize);
    /**
     * Current landscape id
     */
    private String currentId = "http://landscape.yowindow.com/l/2469";
    /**
     * When the next landscape download is due, UTC time. Can be NaN.
     */
    private long nextLoadTime;
    /**
     * Next landscape id
     */
    private String nextId;
    /**
     * Number of landscape downloads on the day of the switch time.
     */
    private long todayDownloadCount;
    /**
     * Set once the state has been read, changes after that mark the host pending.
     */
    private boolean ready;

    public RandomLandscape(RandomLandscapeController host) {
        this.host = host;
        this.switchTimer = new Timer(86400000L, 1);
        this.switchDelayMs = 86400000;

        // On a tick with a next id, the listener draws a download delay uniformly from [0, 2 h),
        // or from [0, switchDelayMs/12) in development. For example, random 0.25 gives 1800000 ms.
        // It stores now plus that delay as nextLoadTime, then switches.
        this.switchListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                Log2.log("random-landscape onTickSwitch()");
                if (getNextId() == null) {
                    Log2.log("random-landscape nextId is null, skipped");
                    return;
                }
                long nextLoadDelayMs;
                if (Debug.development) {
                    nextLoadDelayMs = getSwitchDelayMs(RandomLandscape.this) / 12;
                } else {
                    nextLoadDelayMs = 7200000L;
                }
                double random = Math.random();
                double maxDelay = (double)nextLoadDelayMs;
                Double.isNaN(maxDelay);
                nextLoadDelayMs = (long)(maxDelay * random);
                Log2.log("random-landscape.onTickSwitch(), nextLoadDelayMs=" + nextLoadDelayMs);
                // This must precede switchLandscape, which turns nextLoadTime into the worker's
                // initial delay through computeNextLoadDelay.
                RandomLandscape.setNextLoadTime(RandomLandscape.this, TimeUtil.utcNow() + nextLoadDelayMs);
                switchLandscape();
            }
        };
    }

    public static final long getSwitchDelayMs(RandomLandscape landscape) {
        return landscape.switchDelayMs;
    }

    /**
     * Returns milliseconds until nextLoadTime: 0 when unset or already past, switchDelayMs (with a
     * report) when more than a day away. Otherwise it returns the plain difference; for example,
     * 90 minutes ahead gives 5400000.
     */
    private final long computeNextLoadDelay() {
        if (TimeUtil.isNaN(this.nextLoadTime)) {
            return 0L;
        } else {
            long now = TimeUtil.utcNow();
            long delay = this.nextLoadTime - now;
            if (delay < 0L) {
                return 0L;
            }

            if (delay > 86400000L) {
                ErrorReporter.logger.setLong("delayMs", delay);
                ErrorReporter.logger.logException(new IllegalStateException("delay exceeds a day, replaced with regular delay"));
                return this.switchDelayMs;
            }

            return delay;
        }
    }

    /**
     * Integer division rounds local now up to the next whole multiple of switchDelayMs, always
     * strictly later. For example, with a day period, 1.3 days gives (2.3 days)/day*day = 2 days;
     * exactly 2 days gives 3 days.
     */
    private final long findNextSwitchLocalTime() {
        long t = TimeUtil.localNow();
        long delay = this.switchDelayMs;
        long result = (t + delay) / delay * delay;
        Log2.log("findNextSwitchLocalTime(), result=" + TimeUtil.formatForLog(result) + ", myLandscapeSwitchDelayMs=" + this.switchDelayMs);
        return result;
    }

    /**
     * Does nothing until the current landscape is seen and a next id exists. An unset or
     * already-passed switch time switches immediately. Otherwise the timer is armed for the
     * remaining delta; for example, 3 h ahead gives 10800000 ms.
     */
    private final void updateSwitch() {
        Log2.log("random-landscape updateSwitch(), switchLocalTime=" + TimeUtil.formatForLog(this.switchLocalTime) + ", currentSeen=" + this.currentSeen + ", nextId=" + this.nextId);
        if (!this.currentSeen) {
            return;
        }

        if (this.nextId == null) {
            return;
        }

        if (TimeUtil.isNaN(this.switchLocalTime)) {
            Log2.log("random-landscape.updateLandscape() before switchLandscape(), because switchLocalTime is NaN");
            switchLandscape();
            return;
        }

        long time = TimeUtil.localNow();
        long delta = this.switchLocalTime - time;
        long rescheduleDelta;
        if (delta <= 0L) {
            Log2.log("random-landscape.updateLandscape() before switchLandscape(), because delta is negative, delta=" + delta);
            switchLandscape();
            return;
        }

        rescheduleDelta = delta;
        // The timer never waits more than a day. Its tick switches directly without rechecking
        // switchLocalTime, so an over-long delta ends in a switch after one day.
        if (delta > 86400000L) {
            ErrorReporter.logger.logException(new IllegalStateException("delta is longer than 24 hours, rescheduled"));
            rescheduleDelta = 86400000L;
        }

        scheduleSwitch(rescheduleDelta);
    }

    public final String getCurrentId() {
        return this.currentId;
    }

    public final boolean getCurrentSeen() {
        return this.currentSeen;
    }

    /**
     * Returns the internal list itself, so caller changes alter the history that writeState
     * persists.
     */
    public final ArrayList<String> getHistory() {
        return this.history;
    }

    public final String getNextId() {
        return this.nextId;
    }

    /**
     * The comparison is strict, so reaching the exact switch instant still returns false.
     */
    public final boolean isSwitchTimeReached() {
        long localTime = TimeUtil.localNow();
        long delta = this.switchLocalTime - localTime;
        return delta < 0L;
    }

    /**
     * Marks the current landscape seen and sets the time of the next switch, if not set already.
     * It also schedules the next download and the switch if needed.
     */
    public final String seeCurrent() {
        App.getInstance().assertMainThread();
        Log2.log("random-landscape.seeCurrent(), currentId=" + this.currentId + ", wasSeen=" + this.currentSeen + ", MpDebug.development=" + Debug.development);
        // The value is in milliseconds, as scheduleNextDownloadWorker expects. Because of the
        // REPLACE policy, each call made while nextId is null replaces the queued download, but
        // its delay is recomputed from the same nextLoadTime.
        if (this.nextId == null) {
            long nextLoadDelaySec = this.computeNextLoadDelay();
            Log2.log("random-landscape.seeCurrent() before scheduleNextDownloadWorker() because nextId is null, nextLoadDelaySec=" + nextLoadDelaySec / 1000.0F);
            scheduleNextDownloadWorker(nextLoadDelaySec);
        }

        if (!this.currentSeen) {
            setCurrentSeen(true);
            // The switch time is set only on the first sighting and only when unset, so a time
            // restored by readState is kept.
            if (TimeUtil.isNaN(this.switchLocalTime)) {
                setSwitchLocalTime(this.findNextSwitchLocalTime());
            }
        }

        // Persists the seen flag and switch time before updateSwitch may switch.
        host.flush();
        updateSwitch();
        return this.currentId;
    }

    /**
     * Shortens the period before updateSwitch so that the timer and later switch times use it.
     * With no next id, scheduling waits for onNextReady.
     */
    public final void start() {
        if (Debug.development) {
            if (BuildConfig.manufacturer != HostModel.Manufacturer.HUAWEI) {
                this.switchDelayMs = 60000L;
            }
        }

        this.switchTimer.getOnTick().add(this.switchListener);
        if (this.nextId == null) {
            return;
        }

        this.updateSwitch();
    }

    /**
     * Immediately makes the next landscape the current one
     */
    public final void switchLandscape() {
        App.getInstance().assertMainThread();
        Log2.log("random-landscape switchLandscape() selecting " + this.nextId + ", old=" + this.currentId);
        Log2.log("random-landscape");
        // Same precondition as scheduleSwitch: a landscape is only replaced after it has been
        // shown.
        if (!this.currentSeen) {
            throw new IllegalStateException(("current is not seen yet").toString());
        }

        // Removing then adding moves the id to the end without duplicating it; the oldest entry is
        // trimmed past seven.
        history.remove(currentId);
        history.add(currentId);
        if ((history.size() > maxHistorySize)) {
            history.remove(0);
        }

        String nextId = this.nextId;
        if (nextId == null) {
            throw new IllegalStateException("nextId is null unexpectedly");
        }

        setCurrentId(nextId);
        setCounter(counter + 1);
        setCurrentSeen(false);
        setNextId(null);
        // Stops the timer when the switch came from updateSwitch rather than from a tick.
        if (switchTimer.isRunning()) {
            switchTimer.stop();
        }

        // The new switch time is counted from now; setSwitchLocalTime zeroes todayDownloadCount
        // when the day changes.
        setSwitchLocalTime(findNextSwitchLocalTime());
        // State is persisted before onSwitched listeners run. The download delay comes from
        // nextLoadTime set by the timer listener, or is 0 if that time is unset or passed.
        host.flush();
        onSwitched.dispatch(null);

        long nextLoadDelaySec = computeNextLoadDelay();
        scheduleNextDownloadWorker(nextLoadDelaySec);
    }

    /**
     * nextLoadTime is neither marked pending nor written by writeState, so it lives only in
     * memory.
     */
    public static final void setNextLoadTime(RandomLandscape landscape, long nextLoadTime) {
        landscape.nextLoadTime = nextLoadTime;
    }

    /**
     * Equal values are ignored. When the new time falls on a different TimeUtil day than the old
     * one, the daily download count restarts at 0.
     */
    private final void setSwitchLocalTime(long switchLocalTime) {
        if (this.switchLocalTime == switchLocalTime) {
            return;
        }

        if (TimeUtil.getDay(this.switchLocalTime) != TimeUtil.getDay(switchLocalTime)) {
            setTodayDownloadCount(0L);
        }

        this.switchLocalTime = switchLocalTime;
        if (ready) {
            host.markPending();
        }
    }

    private final void setTodayDownloadCount(long todayDownloadCount) {
        if (this.todayDownloadCount == todayDownloadCount) {
            return;
        }

        this.todayDownloadCount = todayDownloadCount;
        if (ready) {
            host.markPending();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so repeated null assignments mark nothing.
     */
    public final void setCurrentId(String value) {
        if (TextUtils.equals(currentId, value)) {
            return;
        }

        currentId = value;
        if (ready) {
            host.markPending();
        }
    }

    /**
     *  Sets the landscape id that becomes current on the next switch.
     */
    public final void setNextId(String value) {
        if (TextUtils.equals(this.nextId, value)) {
            return;
        }

        this.nextId = value;
        if (ready) {
            host.markPending();
        }
    }

    /**
     * Total number of landscape switches.
     */
    public final long getCounter() {
        return counter;
    }

    private final void setCurrentSeen(boolean value) {
        if (this.currentSeen == value) {
            return;
        }

        this.currentSeen = value;
        if (ready) {
            host.markPending();
        }
    }

    /**
     * reset before start makes the new delay count from now, not from an earlier run.
     */
    private final void scheduleSwitch(long duration) {
        if (!this.currentSeen) {
            throw new IllegalStateException("current is not seen yet".toString());
        }

        Log2.log("random-landscape scheduleSwitch(), delay.sec=" + duration / 1000.0F);
        Log2.log("random-landscape");
        switchTimer.setDelay(duration);
        switchTimer.reset();
        switchTimer.start();
    }

    public final void setCounter(long value) {
        if (this.counter == value) {
            return;
        }
        this.counter = value;
        if (ready) {
            host.markPending();
        }
    }

    /**
     * Counts the download for the switch day. Outside development, a third download on the same
     * day (count 3) is reported but still accepted. Flushing before updateSwitch persists the id
     * before a possible immediate switch.
     */
    public final void onNextReady(String landscapeId) {
        Log2.log("random-landscape onNextReady(), landscapeId=" + landscapeId);
        setNextId(landscapeId);
        setTodayDownloadCount(todayDownloadCount + 1);
        if (!Debug.development) {
            if (todayDownloadCount > 2) {
                ErrorReporter.logger.setLong("todayLandscapeDownloadCount", todayDownloadCount);
                ErrorReporter.logger.logException(new IllegalStateException("Too many landscape downloads today"));
            }
        }

        host.flush();
        updateSwitch();
    }

    /**
     * Replaces the array with one {"id": ...} object per entry, oldest first. Any JSONException is
     * rethrown unchecked through sneakyThrow.
     */
    private final void writeHistory(JSONObject parent) {
        try {
            JsonHelper.remove(parent, "history");
            JSONArray jsonArray = new JSONArray();
            parent.put("history", jsonArray);
            Iterator<String> iterator = history.iterator();

            while (iterator.hasNext()) {
                String item = iterator.next();
                JSONObject object = new JSONObject();
                object.put("id", item);
                jsonArray.put(object);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A "current" node without an id throws. nextId is cleared first, so a missing "next" node
     * leaves no stale id.
     */
    public final void readState(JSONObject parent) throws JSONException {
        JSONObject node = JsonHelper.getObject(parent, "current");
        if (node != null) {
            String id = JsonHelper.getString(node, "id");
            if (id == null) {
                throw new IllegalStateException("current id is null");
            }

            setCurrentId(id);
            setCurrentSeen(JsonHelper.getBoolean(node, "seen"));
        }

        setNextId(null);
        node = JsonHelper.getObject(parent, "next");
        if (node != null) {
            setNextId(JsonHelper.getString(node, "id"));
        }

        // ready turns true here, so counter, switch time and download count mark the host pending
        // when they differ from memory, while current and next above do not.
        ready = true;
        setCounter(JsonHelper.getLong(parent, "counter", 0L));
        setSwitchLocalTime(TimeUtil.parse(JsonHelper.getString(parent, "switchLocalTime")));
        setTodayDownloadCount(JsonHelper.getLong(parent, "todayLandscapeDownloadCount", 0L));
        readHistory(parent);
    }

    public final void writeState(JSONObject parent) {
        JSONObject jsonObject;
        JSONObject node;
        // The default id is not written, so reading leaves the field's default in place and its
        // seen flag is not stored.
        if (!"http://landscape.yowindow.com/l/2469".equals(currentId)) {
            jsonObject = JsonHelper.getOrCreateObject(parent, "current", true);
            if (jsonObject == null) {
                throw new IllegalStateException("node is null");
            }

            JsonHelper.setString(jsonObject, "id", currentId);
            JsonHelper.setBoolean(jsonObject, "seen", this.currentSeen);
        } else {
            JsonHelper.remove(parent, "current");
        }

        if (this.nextId != null) {
            node = JsonHelper.getOrCreateObject(parent, "next", true);
            if (node == null) {
                throw new IllegalStateException("node is null");
            }

            JsonHelper.setString(node, "id", this.nextId);
        } else {
            JsonHelper.remove(parent, "next");
        }

        JsonHelper.setLong(parent, "counter", this.counter);
        // Stored as a TimeUtil-formatted string and read back with TimeUtil.parse.
        JsonHelper.setString(parent, "switchLocalTime", TimeUtil.format(this.switchLocalTime));
        JsonHelper.setLong(parent, "todayLandscapeDownloadCount", this.todayDownloadCount);
        this.writeHistory(parent);
    }

    /**
     * The delay is in milliseconds. The unique name with REPLACE keeps at most one download
     * queued, and development builds add a linear 10-second backoff.
     */
    public final void scheduleNextDownloadWorker(long initialDelay) {
        App.getInstance().assertMainThread();
        Log2.log("random-landscape scheduleNextDownloadWorker(), initialDelay.sec=" + initialDelay / 1000.0F);
        Log2.log("random-landscape");
        WorkRequest.Builder builder = DownloadRandomLandscapeWorker.Companion.createRequestBuilder();
        if (Debug.development) {
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, (long)10, TimeUnit.SECONDS);
        }

        builder.setInitialDelay(initialDelay, TimeUnit.MILLISECONDS);
        App app = App.getInstance();
        WorkManager workManager = WorkManager.getInstance(app.getContext());
        workManager.enqueueUniqueWork("random_landscape_download", ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) builder.build()).getResult();
    }

    /**
     * Clears first, then keeps each id in stored order. Entries without an id are skipped, and a
     * non-object element makes getJSONObject throw JSONException.
     */
    public final void readHistory(JSONObject parent) throws JSONException {
        history.clear();
        JSONArray array = JsonHelper.getArray(parent, "history");
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject node = array.getJSONObject(i);
                if (node != null) {
                    String id = JsonHelper.getString(node, "id");
                    if (id != null) {
                        history.add(id);
                    }
                }
            }

            Iterator<String> iterator = history.iterator();
            while (iterator.hasNext())
                Log2.log(iterator.next());
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
