/*
 * Builds the mountain backdrop from one snow ground view per entry in distances, named
 * mountain1_mc onward and set to that depth, then adds the smoke effect last.
 */
package app.landscape.mountains;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class MountainRange extends LandscapePart {
    public static float[] distances = new float[]{750, 1500, 3000, 5000, 7000}; // from nearest to far

    public MountainRange() {
        super("mountains_mc");
        for (int i = 0; i < distances.length; i++) {
            float distance = distances[i];
            String ridgeName = "mountain" + (i+1) + "_mc";
            SnowGroundView ridge;
            // Only index 2, the ridge at distance 3000, uses MountainRidge; the others use the
            // base view.
            if (i == 2) {
                ridge = new MountainRidge(ridgeName, distance);
            }
            else {
                ridge = new SnowGroundView(ridgeName, distance);
            }
            if (i == 2 || i == 3) {
                ridge.seasonalSnow = true;
            }
            else {
                ridge.seasonalSnow = true;
            }
            ridge.setZ(distance);
            addChild(ridge);
        }

        addChild(new SmokeEffect());
    }
}
