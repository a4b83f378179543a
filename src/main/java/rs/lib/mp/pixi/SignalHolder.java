/*
 * Holds one event signal, created together with the holder and returned by getSignal.
 */
package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public class SignalHolder {
	private Signal<Event> signal = new Signal<>();

	public final Signal<Event> getSignal() {
		return this.signal;
	}

	public boolean isEnabled() {
		throw null;
	}
}
