/*
 * Event that carries, in a public field, the TweenedDisplayObject it concerns, alongside its type
 * string.
 */
package rs.lib.gl.actor;

import rs.lib.mp.event.Event;

public class ActorLink extends Event {
	public TweenedDisplayObject actor;
	
	public ActorLink (String type, TweenedDisplayObject actor) {
		super(type);
		this.actor = actor;
	}
}
