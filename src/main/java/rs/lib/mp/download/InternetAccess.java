/*
 * Holds a process-wide flag that makes HttpDownloadTask fail at start while it is set.
 */
package rs.lib.mp.download;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public final class InternetAccess {
    public static final InternetAccess INSTANCE;
    private static boolean locked;
    private static Signal<Event> dispatcher;

    private InternetAccess() {}

    public static final boolean isLocked() {
        return locked;
    }

    public final Signal<Event> getDispatcher() {
        return dispatcher;
    }

    /**
     * Setting the current value again is ignored. Real changes notify listeners with a null event.
     */
    public static final void setLocked(boolean value) {
        if (locked == value) return;
        locked = value;
        dispatcher.dispatch(null);
    }

    static {
        INSTANCE = new InternetAccess();
        dispatcher = new Signal<>();
    }
}
