/*
 * Spawn settings with a count, a delay range, an area and placements. The two-argument constructor
 * or a NaN maxDelay makes the range a single value; for example (3, 500) gives 500 to 500.
 */
package app.landscape.actors;

import java.util.List;

public class SpawnConfig {
	public int count = 2;
	public float minDelay = 0;
	public float maxDelay = 0;
	public RandomZone area;
	public List<Placement> effects;

	public SpawnConfig (int count, float delay) {
		this(count, delay, Float.NaN);
	}

	public SpawnConfig (int count, float minDelay, float maxDelay) {
		this.count = count;
		this.minDelay = minDelay;
		this.maxDelay = Float.isNaN(maxDelay) ? minDelay : maxDelay;
	}
}
