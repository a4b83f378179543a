/*
 * Holds one seat's assigned man, its sitting flag and its horizontal offset on the street.
 */
package app.street.seats;

import app.creature2.ManCreature;

public class Seat {
	public ManCreature man;
	public boolean occupied = false;
	public SeatingStreet street;
	private float offset;
	
	public Seat(SeatingStreet street) {
		this.street = street;
	}

	public void setOffset(float value) {
		if (offset == value) {
			return;
		}
		offset = value;
	}

	public boolean isOccupied() {
		// Decided by the assigned man, not by the occupied flag.
		return man != null;
	}

	public float getOffset() {
		return offset;
	}
}
