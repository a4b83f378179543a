/*
 * Checks Signal's listener order. addOnce listeners fire once. Removals made during a dispatch
 * apply at once, while additions apply from the next dispatch.
 */
package rs.lib.mp.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SignalTest {
	@Test
	public void addOnceListenerIsCalledOnlyOnce() {
		Signal<String> signal = new Signal<>();
		List<String> calls = new ArrayList<>();
		signal.addOnce(value -> calls.add("once " + value));
		signal.add(value -> calls.add("always " + value));
		signal.dispatch("a");
		signal.dispatch("b");
		assertEquals(List.of("once a", "always a", "always b"), calls);
	}

	@Test
	public void changesDuringDispatchApplyAsCallersExpect() {
		Signal<String> signal = new Signal<>();
		List<String> calls = new ArrayList<>();
		EventListener<String> later = value -> calls.add("later " + value);
		EventListener<String> added = value -> calls.add("added " + value);
		// The array lets the lambda refer to itself, which a local variable cannot do inside its
		// own initializer.
		EventListener<String>[] self = new EventListener[1];
		self[0] = value -> {
			calls.add("first " + value);
			// A listener removing itself and the one after it, and adding a new one.
			signal.remove(self[0]);
			signal.remove(later);
			signal.add(added);
		};
		signal.add(self[0]);
		signal.add(later);
		signal.dispatch("a");
		signal.dispatch("b");
		// later is removed before its turn and never runs. added joins during the first dispatch
		// and runs only from the second.
		assertEquals(List.of("first a", "added b"), calls);
	}
}
