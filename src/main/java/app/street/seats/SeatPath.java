/*
 * A route step at a seat, placed in the street zone at the seat's offset and seat depth; reaching
 * it starts the seat task for the seat's man.
 */
package app.street.seats;

import app.landscape.actors.ActivatableBehavior;
import app.landscape.actors.RandomZone;
import app.creature2.ManCreature;
import platform.android.motion.CallbackMotion;
import lib.core.script.Script;

public class SeatPath extends ActivatableBehavior {
	public Seat seat;

	public SeatPath(RandomZone street, Seat seat) {
		item = street;
		this.seat = seat;
		x = seat.getOffset();
		z = seat.street.seatSpeed;
	}
	
	

	@Override
	public Script createSpawnable(ManCreature man) {
		return new CallbackMotion(() -> {
			seat.street.globalToLocal(seat);
		});

	}

	@Override
	public void onEnter(ManCreature man) {
		// A man who is already seated here is not sent to sit again.
		if (seat.man == man && seat.occupied) {
			return;
		}
		
		seat.street.globalToLocal(seat);
	}

}
