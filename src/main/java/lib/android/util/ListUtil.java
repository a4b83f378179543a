/*
 * Searches and walks lists by putting each element into the callback's item field before calling
 * it, so callbacks read item instead of taking a parameter.
 */
package lib.android.util;

import java.util.List;

/**
 * Searches and walks a list with a callback object that sees the current element as its item.
 */
public class ListUtil {
	public static abstract class Condition<T> {
		protected T item;

		protected abstract boolean condition();
	}

	public static abstract class ForEach<T> {
		protected T item;

		public T getItem() {
			return item;
		}

		public abstract void run();
	}

	/**
	 * The index of the first element that meets the condition, or -1.
	 */
	public static <T> int findIndex(List<T> list, Condition<T> condition) {
		if (list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			condition.item = list.get(i);
			// After the search returns, item still holds the last element tested.
			if (condition.condition()) {
				return i;
			}
		}
		return -1;
	}

	public static <T> T find(List<T> list, Condition<T> condition) {
		int i = findIndex(list, condition);
		// Gives null both when nothing matches and when the matching element is itself null.
		return i == -1 ? null : list.get(i);
	}

	public static <T> void forEach(List<T> list, ForEach<T> body) {
		for (int i = 0; i < list.size(); i++) {
			body.item = list.get(i);
			body.run();
		}
	}
}
