/*
 * Maps location ids to the moments screens register for them; a later registration for the same id
 * replaces the earlier one. selectLocation dispatches a MomentChangeEvent with the registered
 * moment, or with a fresh Moment when none is registered.
 */
package yo.host.location;

import java.util.HashMap;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.time.Moment;

import yo.host.MomentChangeEvent;

/**
 * The host's moments as its screens show them: each registers the moment it shows for a location,
 * and a selected location is told on onMomentChange with its moment.
 */
public class MomentSource {
	public final Signal<Event> onMomentChange = new Signal<>();
	private final HashMap<String, Moment> moments = new HashMap<>();

	public void registerMoment(String locationId, Moment moment) {
		moments.put(locationId, moment);
	}

	/** Tells the listeners to show the location at its registered moment, else at a live one. */
	public void selectLocation(String locationId) {
		Moment moment = moments.get(locationId);
		if (moment == null) {
			// The fresh moment is not stored, so every selection of an unregistered id gets a new
			// one.
			moment = new Moment();
		}
		onMomentChange.dispatch(new MomentChangeEvent(locationId, moment));
	}
}
