/*
 * Picks a random index from those not among the last memory picks, then records it and drops the
 * oldest record once more than memory are held. A count of 0 or less gives -1, and a memory of 0
 * or less makes every pick plain uniform.
 */
package base.lib.random;

import java.util.ArrayList;
import java.util.Random;

/**
 * Random indices in 0..count-1 where none of the last memory picks comes again (with memory of
 * count or more, each round of count picks takes every index once).
 */
public class RandomIndexPicker {
	private final int count;
	private final int memory;
	private final Random random;
	private final ArrayList<Integer> recent = new ArrayList<>();

	public RandomIndexPicker(int count, int memory) {
		this(count, memory, new Random());
	}

	public RandomIndexPicker(int count, int memory, double seed) {
		// The double's bits become the long seed, so the same seed always replays the same
		// sequence.
		this(count, memory, new Random(Double.doubleToLongBits(seed)));
	}

	private RandomIndexPicker(int count, int memory, Random random) {
		this.count = count;
		// Clamped so one index always stays free: count 3 with memory 5 uses 2, and after picks 1
		// and 0 the next pick must be 2.
		this.memory = Math.min(memory, count - 1);
		this.random = random;
	}

	public int next() {
		if (count <= 0) return -1;
		int n = count - recent.size();
		int k = random.nextInt(n);
		int index = -1;
		for (int i = 0; i < count; i++) {
			if (recent.contains(i)) continue;
			// Counts down through the indices not held in recent, so k picks the k-th free one.
			if (k-- == 0) {
				index = i;
				break;
			}
		}
		if (memory > 0) {
			recent.add(index);
			// remove(0) is the int overload, so it drops the oldest entry by position, not the
			// value 0.
			if (recent.size() > memory) recent.remove(0);
		}
		return index;
	}
}
