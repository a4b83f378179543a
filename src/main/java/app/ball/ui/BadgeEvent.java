/*
 * Event of type "badge" carrying the overlay item whose visibility changed.
 */
package app.ball.ui;

import rs.lib.mp.event.Event;

public class BadgeEvent extends Event {
	public OverlayItem item;

	public BadgeEvent (OverlayItem item) {
		super("badge");
		this.item = item;
	}
}
