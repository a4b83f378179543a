/*
 * Holds one int mode, 0 at first; the signal carries a null event, and setting an equal value
 * sends nothing.
 */
package rs.lib.gl.view;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The mode in which the hud shows the weather; onChange is dispatched when the mode changes.
 */
public class WeatherSource {
	public final Signal<Event> onChange = new Signal<>();
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int value) {
		if (mode == value) return;
		mode = value;
		onChange.dispatch(null);
	}
}
