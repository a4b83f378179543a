/*
 * Rectangular random zone that also holds the spawn configurations passed to it.
 */
package app.ui.symbol;

import app.landscape.actors.RandomZone;
import app.landscape.actors.SpawnConfig;

public class VehicleLayout extends RandomZone {
	public SpawnConfig[] seats;

	public VehicleLayout (float x, float y, float width, float height, SpawnConfig[] seats) {
		super(x, y, width, height);
		this.seats = seats;
	}
}
