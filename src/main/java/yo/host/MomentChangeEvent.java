/*
 * Event carrying a location id and the moment value that changed for it.
 */
package yo.host;

import rs.lib.mp.event.Event;
import rs.lib.time.Moment;

public class MomentChangeEvent extends Event {
	public String locationId;
	public Moment moment;

	public MomentChangeEvent(String locationId, Moment value) {
		super("wigetMomentChange");
		this.locationId = locationId;
		this.moment = value;
	}
}
