/*
 * A single callback that receives the TweenedDisplayObject whose position changed.
 */
package rs.lib.gl.actor;

/**
 * Told when an actor's world position changes.
 */
public interface ChangeObserver {
	void changed(TweenedDisplayObject actor);
}
