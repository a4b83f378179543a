/*
 * An ObservableValue whose value is null until the first setValue.
 */
package lib.android.event;

import lib.core.event.ObservableValue;

/**
 * A state whose changes are dispatched; starts empty.
 */
public class StateSignal<T> extends ObservableValue<T> {
	public StateSignal() {
		super(null);
	}
}
