package rs.lib.gl.actor;

import app.render.action.Action;

/**
 * Action bound to one TweenedDisplayObject, given at construction.
 */
public class ActorBase extends Action {
	protected TweenedDisplayObject actor;
	
	public ActorBase(TweenedDisplayObject actor) {
		this.actor = actor;
	}
	
	public TweenedDisplayObject getActor() {
		return actor;
	}
}
