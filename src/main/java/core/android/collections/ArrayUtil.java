/*
 * forEach stores each element in the body's private item field before calling run, and run reads
 * it back through getItem. Elements are visited by index, in list order.
 */
package core.android.collections;

import java.util.List;

/**
 * Runs a body for each element of a list; the body sees the element as its item.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	public static abstract class Runnable1<T> {
		private T item;

		public T getItem() {
			return item;
		}

		public abstract void run();
	}

	public static <T> void forEach(List<T> list, Runnable1<T> body) {
		for (int i = 0; i < list.size(); i++) {
			body.item = list.get(i);
			body.run();
		}
	}
}
