/*
 * A seating street tied to a street zone and its pedestrian traffic. createSeatPath reserves a
 * seat and returns a route step to it, or null when none is free. When a seat task finishes
 * uncancelled, the listener sends the man from the seat onward along a route from the traffic
 * controller.
 */
package app.street.seats;

import java.util.ArrayList;

import app.landscape.actors.PedestrianSpawner;
import app.landscape.actors.Placement;
import app.landscape.actors.RandomZone;
import app.landscape.actors.StreetLife;
import app.creature2.ManCreature;
import app.creature2.ManRouteScript;

public final class StreetSeating extends SeatingStreet {
	private final StreetLife streetLife;
	private final RandomZone street;

	public StreetSeating(StreetLife streetLife, RandomZone street, String name, float width, int numberOfSeats) {
		super(name, width, numberOfSeats);
		this.streetLife = streetLife;
		this.street = street;
		this.listener = new SeatListener() {
			@Override
			public final void onSeatAssigned(Seat seat, ManCreature man) {
				StreetSeating.onSeatAssigned(StreetSeating.this, seat, man);
			}
		};
	}

	public static final void onSeatAssigned(StreetSeating seating, Seat seat, ManCreature man) {
		seating.walkToSeat(seat, man);
	}

	public final SeatPath createSeatPath(ManCreature man) {
		Seat seat = this.chooseSeat(man);
		return seat != null ? new SeatPath(this.street, seat) : null;
	}

	private final void walkToSeat(Seat seat, ManCreature man) {
		PedestrianSpawner spawner = this.streetLife.getTrafficController();
		man.setWorldY(0.0F);
		SeatPath seatPath = new SeatPath(this.street, seat);
		// The destination is chosen starting from the seat path.
		Placement finish = spawner.chooseRouteFrom(man, seatPath);
		Placement streetStart = new Placement();
		streetStart.item = this.street;
		streetStart.x = man.getWorldX();
		// The route search starts on the street at the man's current x and at the zone's z1 depth.
		streetStart.z = this.street.z1;
		ArrayList<Placement> route = spawner.getPathProjector().findRoute(streetStart, finish);
		// The seat path goes first, so the route begins at the seat.
		route.add(0, seatPath);
		man.globalToLocal(new ManRouteScript(man, route));
	}
}
