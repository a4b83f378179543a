/*
 * Tracks one street rectangle where men stand: reserved holds the spots in use and men the men
 * placed there. createRandomLocation samples x several times and keeps the sample farthest from
 * every reserved spot, then picks a random z. The caller reserves that spot with
 * insertReservedLocation when a man arrives, or at once through createRandomLocationAlt.
 */
package app.scene.route;

import java.util.ArrayList;

import app.creature2.ManCreature;
import app.landscape.actors.StreetLife;
import app.landscape.actors.ZoneBounds;

/**
 * A stretch of a street (x1..x2, z1..z2) where men stop and stand for a while: hands out free
 * spots in it, keeps the spots taken and the men standing there.
 */
public final class StreetMenPlacer {
	private static final int PICK_TRIES = 10;

	/** Men put in the area at the start, per unit of walker density. */
	public float defaultSpeed = 1;

	private final StreetLife streetLife;
	private final ZoneBounds street;
	private final float x1;
	private final float z1;
	private final float x2;
	private final float z2;
	private final ArrayList<RouteStartNode> reserved = new ArrayList<>();
	private final ArrayList<ManCreature> men = new ArrayList<>();

	public StreetMenPlacer(StreetLife streetLife, ZoneBounds street, float x1, float z1, float x2, float z2) {
		this.streetLife = streetLife;
		this.street = street;
		// The corners are ordered so that x1 <= x2 and z1 <= z2, which the random picks rely on.
		this.x1 = Math.min(x1, x2);
		this.x2 = Math.max(x1, x2);
		this.z1 = Math.min(z1, z2);
		this.z2 = Math.max(z1, z2);
	}

	public StreetLife getStreetLife() {
		return streetLife;
	}

	public ZoneBounds getStreet() {
		return street;
	}

	/**
	 * A spot away from the taken ones: the farthest in x of a few random picks. It is taken when a
	 * man reaches it (attach).
	 */
	public RouteStartNode createRandomLocation() {
		float bestX = x1 + (float) Math.random() * (x2 - x1);
		float bestGap = gapAt(bestX);
		// With nothing reserved every gap is Float.MAX_VALUE, so the loop stops after one pick.
		// e.g. with spots at x 3 and 8 in 0..10, a pick at 5 has gap 2 and a pick at 0 has gap 3,
		// so 0 is kept.
		for (int i = 1; i < PICK_TRIES && bestGap != Float.MAX_VALUE; i++) {
			float x = x1 + (float) Math.random() * (x2 - x1);
			float gap = gapAt(x);
			if (gap > bestGap) {
				bestX = x;
				bestGap = gap;
			}
		}
		RouteStartNode node = new RouteStartNode(this);
		node.x = bestX;
		node.z = z1 + (float) Math.random() * (z2 - z1);
		return node;
	}

	/** A free spot, taken at once: for a man put straight there. */
	public RouteStartNode createRandomLocationAlt() {
		RouteStartNode node = createRandomLocation();
		insertReservedLocation(node);
		return node;
	}

	private float gapAt(float x) {
		float gap = Float.MAX_VALUE;
		for (int i = 0; i < reserved.size(); i++) {
			gap = Math.min(gap, Math.abs(reserved.get(i).x - x));
		}
		return gap;
	}

	public void insertReservedLocation(RouteStartNode node) {
		// Duplicates are ignored, so one spot never counts twice in gapAt.
		if (!reserved.contains(node)) reserved.add(node);
	}

	public void removeReservedLocation(RouteStartNode node) {
		reserved.remove(node);
	}

	public void addMan(ManCreature man) {
		if (!men.contains(man)) men.add(man);
	}

	public void removeMan(ManCreature man) {
		men.remove(man);
	}

	public void dispose() {
		reserved.clear();
		men.clear();
	}
}
