/*
 * Groups the chairs of one named table; releaseOthers resets the animation of every occupant
 * except the given man, and countOccupied counts chairs with an occupant.
 */
package app.landscape.cafe;

import java.util.ArrayList;

import app.creature2.ManCreature;

public class ChairGroup {
	public ArrayList<CafeChairLocation> chairs = new ArrayList();
	public String name;

	public ChairGroup(String name) {
		this.name = name;
	}

	public void releaseOthers(ManCreature exclude) {
		int n = chairs.size();
		for (int i = 0; i < n; i++) {
			CafeChairLocation chairLocation = chairs.get(i);
			ManCreature creature = chairLocation.occupant;
			// The excluded man is matched by reference.
			if (creature == exclude) continue;
			creature.resetAnimation();
		}
	}

	public int countOccupied() {
		int count = 0;
		int n = chairs.size();
		for (int i = 0; i < n; i++) {
			CafeChairLocation chairLocation = chairs.get(i);
			if (chairLocation.occupant != null) {
				count++;
			}
		}
		return count;
	}
}
