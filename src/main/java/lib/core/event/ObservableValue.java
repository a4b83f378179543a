/*
 * Holds one value and tells the listeners of onChange about each setValue.
 */
package lib.core.event;

import rs.lib.mp.event.Signal;

/**
 * A value whose changes are dispatched to its listeners.
 */
public class ObservableValue<T> {
	public final Signal<T> onChange = new Signal<>();
	private T value;

	public ObservableValue(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
		// Dispatches on every call, even when the value is unchanged.
		onChange.dispatch(value);
	}

	public void dispose() {
		// Only the listeners are removed; the value is kept.
		onChange.removeAll();
	}
}
