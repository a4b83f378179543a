/*
 * indexOf puts each element into the filter's item field in turn and returns the first index whose
 * condition holds, or -1; find turns that index back into the element.
 */
package core.app.util;

import java.util.List;

/**
 * Finds elements of a list by a filter that sees each element as its item.
 */
public class ListUtils {
	public static abstract class ListFilter<T> {
		protected T item;

		protected abstract boolean condition();
	}

	public static <T> int indexOf(List<T> list, ListFilter<T> filter) {
		for (int i = 0; i < list.size(); i++) {
			filter.item = list.get(i);
			if (filter.condition()) return i;
		}
		return -1;
	}

	public static <T> T find(List<T> list, ListFilter<T> filter) {
		int i = indexOf(list, filter);
		// Returns null both when nothing matches and when the matching element is itself null.
		return i == -1 ? null : list.get(i);
	}
}
