/*
 * Linear scans of a List that hand each element to a reusable callback object: the element is
 * written into its item field just before condition() or run() is called, and the object keeps the
 * last element it saw. indexOf scans from the front and lastIndexOf from the back; both give -1 on
 * no match or an empty list. find builds on indexOf.
 */
package lib.core.util;

import java.util.List;

/**
 * Finds elements of a list by a condition that sees each element as its item.
 */
public class CollectionUtil {
	public static abstract class Condition<T> {
		protected T item;

		public T getItem() {
			return item;
		}

		protected abstract boolean condition();
	}

	public static abstract class ItemRunnable<T> {
		protected T item;

		public abstract void run();
	}

	public static <T> int indexOf(List<T> list, Condition<T> condition) {
		for (int i = 0; i < list.size(); i++) {
			condition.item = list.get(i);
			if (condition.condition()) return i;
		}
		return -1;
	}

	public static <T> int lastIndexOf(List<T> list, Condition<T> condition) {
		for (int i = list.size() - 1; i >= 0; i--) {
			condition.item = list.get(i);
			if (condition.condition()) return i;
		}
		return -1;
	}

	public static <T> T find(List<T> list, Condition<T> condition) {
		int i = indexOf(list, condition);
		// Gives null both when nothing matches and when the matching element is itself null.
		return i == -1 ? null : list.get(i);
	}

	public static <T> void forEach(List<T> list, ItemRunnable<T> body) {
		for (int i = 0; i < list.size(); i++) {
			body.item = list.get(i);
			body.run();
		}
	}
}
