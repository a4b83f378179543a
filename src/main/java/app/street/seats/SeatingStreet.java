/*
 * A ground view with a fixed list of seats where passing men may sit. seatMan binds a man to a
 * free seat, sets the seat's offset from seatPoints and subscribes to the man's events. Any such
 * event, or disposal, calls standUp, which unbinds him. globalToLocal hands the man a
 * SeatWalkTask, and canSit tells that task whether the weather still allows sitting.
 */
package app.street.seats;

import java.util.ArrayList;

import app.creature2.ManCreature;
import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.gl.actor.ActorLink;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;

public class SeatingStreet extends SnowGroundView {
	public interface SeatListener {
		public void onSeatAssigned(Seat seat, ManCreature man);
	}
	
	public ArrayList<Seat> seats;
	public float sitChance = 0.5f;
	/** minimum feels-like temperature at which men may sit */
	public float minTemperature = -15;
	/** if true, men may sit only in suitable weather */
	public boolean checkWeather = true;
	public float seatOffset;
	public float seatSpeed;
	public FloatRange seatPoints;
	public SeatListener listener;
	private EventListener<ActorLink> manSitListener = new EventListener<ActorLink>() {
		@Override
		public void onEvent(ActorLink link) {
			ManCreature man = (ManCreature) link.actor;
			Seat seat = findSeat(man);
			if (seat == null) {
				// A subscribed man always has a seat, because standUp removes the subscription in
				// the same step that clears the seat.
				throw new IllegalStateException("seat not found for man");
			}
			
			standUp(seat);
		}
	};

	public SeatingStreet(String name, float width, int seatCount) {
		super(name, width);
		
		seats = new ArrayList<Seat>(seatCount);
		for (int i = 0; i < seatCount; i++) {
			seats.add(i, new Seat(this));
		}
	}
	
	private int countOccupied() {
		int n = seats.size();
		int c = 0;
		for (int i = 0; i < n; i++) {
			Seat seat = seats.get(i);
			if (!seat.isOccupied()) {
				continue;
			}
			c++;
		}
		return c;
	}
	
	public int seatCount () {
		return seats.size();
	}
	
	public boolean hasFreeSeat() {
		int occupied = countOccupied();
		// Seats are counted by assigned man, so a seat that is bound but not yet marked occupied
		// counts as taken.
		return seats.size() != occupied;
	}
	
	public boolean canSit() {
		if (isDisposed) {
			return false;
		}
		
		if (checkWeather && !isWeatherOk()) {
			return false;
		}
		
		return true;
	}

	public boolean isWeatherOk() {
		MomentWeather w = getStageModel().getWeather();
		float t = w.feelsLikeTemperature.safeValue;
		Precipitation p = w.sky.precipitation;
		// Example: with the default minimum of -15, a feels-like -16 forbids sitting and -15
		// allows it; rain or hail forbids it at any temperature.
		if (p.isRain() || p.isHail() || t < minTemperature) {
			return false;
		}
		
		return true;
	}

	public void standUp(Seat seat) {
		// A man must be bound to the seat; his listener is removed before seat.man is cleared.
		seat.man.getEventSignal().remove(manSitListener);
		seat.occupied = false;
		seat.man = null;
	}

	@Override
	protected void doDispose() {
		int n = seats.size();
		for (int i = 0; i < n; i++) {
			Seat seat = seats.get(i);
			if (!seat.isOccupied()) {
				continue;
			}
			standUp(seat);
		}
		seats.clear();
	}
	
	public void globalToLocal(Seat seat) {
		SeatWalkTask task = new SeatWalkTask(this, seat);
		seat.man.globalToLocal(task);
	}
	
	private Seat findSeat(ManCreature man) {
		int n = seats.size();
		for (int i = 0; i < n; i++) {
			Seat seat= seats.get(i);
			if (seat.man == man) {
				return seat;
			}
		}
		return null;
	}

	/**
	 * Picks a free seat for the man. Only streets with one or two seats are supported.
	 * @param man the man to seat
	 * @return the seat, or null if none was taken
	 */
	public Seat chooseSeat(ManCreature man) {
		if (seats.size() == 1) {
			return seatMan(man, 0);
		}
		
		if (seats.size() != 2) {
			Log2.warning("Unexpected seat count, value=" + seats.size());
			return null;
		}
		
		// With two seats, if both are free one is picked at random. Otherwise seat 1 is picked
		// when seat 0 is taken, else seat 0, and seatMan returns null if the picked seat is taken
		// too.
		int occupied = countOccupied();
		if (occupied == 0) {
			return seatMan(man, Math.random() < .5 ? 0 : 1);
		}
		else {
			return seatMan(man, seats.get(0).isOccupied() ? 1 : 0);
		}
	}

	public Seat seatMan(ManCreature man, int index) {
		Seat seat = seats.get(index);
		if (seat.isOccupied()) {
			return null;
		}
		
		seat.man = man;
		
		man.getEventSignal().add(manSitListener);
		
		if (seats.size() == 1) {
			// Example: seatPoints 2 to 6 put a single seat at 4, or two seats at 2 and 6; with any
			// other seat count the offset stays unchanged.
			seat.setOffset((seatPoints.min + seatPoints.max) / 2);
		}
		if (seats.size() == 2) {
			if (index == 0) {
				seat.setOffset(seatPoints.min);
			}
			else {
				seat.setOffset(seatPoints.max);
			}
		}
		
		return seat;
	}
}
