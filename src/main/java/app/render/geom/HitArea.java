/*
 * Declares a shape with bounds and a test for whether a point lies inside it.
 */
package app.render.geom;

import rs.lib.mp.pixi.Rectangle;

/**
 * An area with a bounding rectangle and a point test (where a flock may stand).
 */
public interface HitArea {
	Rectangle getBounds();

	boolean contains(float x, float y);
}
