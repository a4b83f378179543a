/*
 * Holds one float and dispatches changeSignal with a null event only when the value actually
 * changes; the int setter just widens to float.
 */
package rs.lib.gl.view;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A clip line on the stage (a y, -1 for none) that controls watch to show their focus highlight
 * only below it.
 */
public class FocusSource {
	public final Signal<Event> changeSignal = new Signal<>();
	private float position = -1;

	public float getPosition() {
		return position;
	}

	public void setPosition(float value) {
		if (position == value) return;
		position = value;
		changeSignal.dispatch(null);
	}

	public void setPosition(int value) {
		setPosition((float) value);
	}
}
