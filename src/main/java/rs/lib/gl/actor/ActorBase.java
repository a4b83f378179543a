/*
 * Script subclass that holds the TweenedDisplayObject it drives, exposed to subclasses and
 * callers.
 */
package rs.lib.gl.actor;

import lib.core.script.Script;

public class ActorBase extends Script {
	protected TweenedDisplayObject actor;
	
	public ActorBase(TweenedDisplayObject actor) {
		this.actor = actor;
	}
	
	public TweenedDisplayObject getActor() {
		return actor;
	}
}
