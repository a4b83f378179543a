/*
 * Actor link named "state" that carries an integer index for its actor, read back through
 * getIndex.
 */
package app.scene.state;

import rs.lib.gl.actor.ActorLink;
import rs.lib.gl.actor.TweenedDisplayObject;

public final class IndexedState extends ActorLink {
	private final int index;

	public IndexedState(TweenedDisplayObject actor, int index, int state) {
		super("state", actor);
		this.index = index;
	}

	public final int getIndex() {
		return index;
	}
}
