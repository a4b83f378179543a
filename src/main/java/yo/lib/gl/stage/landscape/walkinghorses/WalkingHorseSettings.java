/*
 * Route settings for one horse: open edges, x bounds, a start y offset and an optional sprite
 * observer.
 */
package yo.lib.gl.stage.landscape.walkinghorses;

import rs.lib.gl.actor.ChangeObserver;

public class WalkingHorseSettings {
	public boolean hasLeftEntrance = true;
	public boolean hasRightEntrance = false;
	public float minX = 0;
	public float maxX = 500;
	public float startOffset = 0;
	public ChangeObserver sprite;

	public WalkingHorseSettings() {
	}
}
