/*
 * find writes each element into the filter's item field before calling condition, so condition
 * reads item instead of taking an argument. It returns the first match, or null when none passes.
 */
package common.core.collection;

import java.util.List;

/**
 * Finds the first element of a list that passes a filter seeing each element as its item.
 */
public class ListFilter {
	public static abstract class Filter<T> {
		protected T item;

		protected abstract boolean condition();
	}

	public static <T> T find(List<T> list, Filter<T> filter) {
		for (int i = 0; i < list.size(); i++) {
			// item keeps the last element examined after find returns.
			filter.item = list.get(i);
			if (filter.condition()) return list.get(i);
		}
		return null;
	}
}
