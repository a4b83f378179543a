/*
 * Event of type egg, sent on an egg collection's found signal.
 */
package scene.egg;

import rs.lib.mp.event.Event;

public class EggFoundEvent extends Event {

	public EggFoundEvent (EggSpot egg) {
		super("egg");
	}
}
