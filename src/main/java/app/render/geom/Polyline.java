/*
 * Holds a closed polygon as flat x, y pairs, computes its bounds once, and tests points by ray
 * crossing.
 */
package app.render.geom;

import rs.lib.mp.pixi.Rectangle;

/**
 * A closed polygon given as x, y pairs; a point is inside by the even-odd rule.
 */
public class Polyline implements HitArea {
	private final double[] coords;
	private final Rectangle bounds;

	public Polyline(double[] coords) {
		this.coords = coords;
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		// Pairs are read two at a time; a trailing odd value is ignored.
		for (int i = 0; i + 1 < coords.length; i += 2) {
			x1 = Math.min(x1, coords[i]);
			x2 = Math.max(x2, coords[i]);
			y1 = Math.min(y1, coords[i + 1]);
			y2 = Math.max(y2, coords[i + 1]);
		}
		// The rectangle spans from the smallest to the largest x and y.
		this.bounds = new Rectangle((float)x1, (float)y1, (float)(x2 - x1), (float)(y2 - y1));
	}

	@Override
	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public boolean contains(float x, float y) {
		boolean inside = false;
		int n = coords.length / 2;
		// j trails i, so each pass checks the edge from vertex j to vertex i, the first pass
		// closing the polygon from the last vertex.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			double xi = coords[2 * i], yi = coords[2 * i + 1];
			double xj = coords[2 * j], yj = coords[2 * j + 1];
			// Counts edges crossed to the right of the point; a horizontal edge never passes the
			// first test, so the divide never sees zero. For the square 0,0 10,0 10,10 0,10, the
			// point 5,5 crosses only the x=10 edge and is inside.
			if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}
}
