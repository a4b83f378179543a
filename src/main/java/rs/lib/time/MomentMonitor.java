/*
 * onChange is the same Signal object as changedSignal, so a listener on either one hears every
 * event.
 */
package rs.lib.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/** A {@link MomentWatcher} whose signal is called onChange. */
public class MomentMonitor extends MomentWatcher {
	public final Signal<Event> onChange = changedSignal;

	public MomentMonitor(Moment moment) {
		super(moment);
	}
}
