/*
 * Tests a point against a polyline: it is true when, for any segment spanning the point's x from
 * left to right, the point's y exceeds the line's interpolated y.
 */
package yo.lib.gl.stage.landscape;

import rs.lib.mp.pixi.Point;

public class Polyline {
	private Point[] points = null;
	
	public Polyline(Point[] points) {
		this.points = points;
	}

	public boolean isAbovePolyline(Point p) {
		int n = this.points.length;
		Point p0 = null;
		for (int i = 0; i < n; i++) {
			Point p1 = this.points[i];
			if (p0 != null) {
				if (p.getX() < p0.getX() || p.getX() > p1.getX()) {
					// no intersection with the segment, continue
				}
				else {
					// Example: segment (0,0)-(10,10) and point (5,7) give y 5, so the result is
					// true.
					float y = p0.getY() + (p.getX() - p0.getX()) * (p1.getY() - p0.getY()) / (p1.getX() - p0.getX()); 
					if (p.getY() > y) return true;
				}
			}
			p0 = p1;
		}
		
		return false;
	}

}
