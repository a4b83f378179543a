package app.render.geom;

import rs.lib.mp.u.DisplayObject2;

/**
 * An area with a bounding rectangle and a point test (where a flock may stand).
 */
public interface HitArea {
	DisplayObject2 getBounds();

	boolean contains(float x, float y);
}
