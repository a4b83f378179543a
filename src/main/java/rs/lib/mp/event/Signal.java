/*
 * Holds listeners in a list that add and remove replace with a fresh copy rather than change in
 * place, so a dispatch keeps walking the list it began with. Each slot carries a removed flag,
 * which lets a running dispatch skip listeners taken out partway through.
 */
package rs.lib.mp.event;

import java.util.ArrayList;

/**
 * Listeners are called in the order they were added, each once per dispatch. One added during a
 * dispatch is called from the next dispatch on; one removed during a dispatch is not called if its
 * turn has not come yet.
 */
public class Signal<T> {
	private ArrayList<Slot<T>> slots = new ArrayList<>();

	public void add(EventListener<? super T> listener) {
		add(listener, false);
	}

	public void addOnce(EventListener<? super T> listener) {
		add(listener, true);
	}

	private void add(EventListener<? super T> listener, boolean once) {
		// Listeners are matched by identity; adding one that is already present, even through
		// addOnce, keeps its first mode.
		if (has(listener)) {
			return;
		}
		ArrayList<Slot<T>> copy = new ArrayList<>(slots);
		copy.add(new Slot<>(listener, once));
		slots = copy;
	}

	public void remove(EventListener<? super T> listener) {
		ArrayList<Slot<T>> copy = new ArrayList<>(slots.size());
		for (Slot<T> slot : slots) {
			if (slot.listener == listener) {
				slot.removed = true;
			} else {
				copy.add(slot);
			}
		}
		slots = copy;
	}

	public void removeAll() {
		for (Slot<T> slot : slots) {
			slot.removed = true;
		}
		slots = new ArrayList<>();
	}

	public boolean has(EventListener<? super T> listener) {
		for (Slot<T> slot : slots) {
			if (slot.listener == listener) {
				return true;
			}
		}
		return false;
	}

	public void dispatch() {
		dispatch(null);
	}

	public void dispatch(T value) {
		for (Slot<T> slot : slots) {
			if (slot.removed) {
				continue;
			}
			// A once-listener is removed before it is called, so a listener that adds itself again
			// inside onEvent stays for the next dispatch.
			if (slot.once) {
				remove(slot.listener);
			}
			slot.listener.onEvent(value);
		}
	}

	private static final class Slot<T> {
		final EventListener<? super T> listener;
		final boolean once;
		boolean removed;

		Slot(EventListener<? super T> listener, boolean once) {
			this.listener = listener;
			this.once = once;
		}
	}
}
