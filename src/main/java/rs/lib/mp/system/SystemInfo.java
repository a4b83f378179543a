package rs.lib.mp.system;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.layout.LayoutDirection;
import rs.lib.mp.time.TimeUtil;

/**
 * System settings the controls follow: the layout direction and changes of the clock.
 */
public class SystemInfo {
	/** Right-to-left layout, from the default locale. */
	public static boolean isRtl = LayoutDirection.rtl;
	/** Dispatched when the system time or time zone changes (TimeUtil's change signal). */
	public static final Signal<Event> onChange = TimeUtil.changeSignal;
}
