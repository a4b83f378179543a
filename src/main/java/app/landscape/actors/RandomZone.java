/*
 * Zone bounds with uniform random picks: randomX lies in [x1, x2) and randomZ in [z1, z2), and the
 * three-argument constructor sets z1 to z2.
 */
package app.landscape.actors;

public class RandomZone extends ZoneBounds {
	
	public RandomZone (float x1, float x2, float z2) {
		this(x1, x2, z2, Float.NaN);
	}

	public RandomZone (float x1, float x2, float z2, float z1) {
		super(x1, x2, z2, z1);
	}
	
	public float randomX () {
		return (float) (this.x1 + Math.random() * (this.x2 - this.x1));
	}
	
	public float randomZ () {
		return (float) (this.z1 + Math.random() * (this.z2 - this.z1));
	}
}
