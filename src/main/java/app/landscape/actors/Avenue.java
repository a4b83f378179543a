/*
 * Holds an avenue's bounds plus a width and depth. It maps a z position to an x along the avenue
 * by straight-line interpolation, with an optional anchor that shifts both ends.
 */
package app.landscape.actors;

import java.util.List;

public class Avenue extends ZoneBounds {
    public List<Placement> placements;
    public float width = 0;
    public float depth = 0;

    public Avenue(float sx1, float sx2, float w, float dpth, float ez2, float ez1) {
        super(sx1, sx2, ez2, ez1);
        width = w;
        depth = dpth;
    }

    public float interpolate(float z) {
        return this.interpolateAnchored(z, -1);
    }

    /**
     * At z == z2 the result is x1, and at z == z1 it is x2. For example, x1=0, x2=100, z2=10,
     * z1=20 and z=15 give 50. Anchor 4 shifts both ends left by a quarter of width and depth,
     * anchor 3 shifts them right, and any other anchor leaves them as they are.
     */
    public float interpolateAnchored(float z, int anchor) {
        float smin = this.x1;
        float smax = this.x2;
        if (anchor == 4) {
            smin = smin - this.width / 4;
            smax = smax - this.depth / 4;
        } else if (anchor == 3) {
            smin = smin + this.width / 4;
            smax = smax + this.depth / 4;
        }
        float zmin = this.z2;
        float zmax = this.z1;
        return smin + (z - zmin) * (smax - smin) / (zmax - zmin);
    }
}
