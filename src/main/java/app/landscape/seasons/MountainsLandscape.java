/*
 * Builds five snow layers, "mountain1_mc" to "mountain5_mc", each using its DISTANCES entry as
 * both its distance and its z.
 */
package app.landscape.seasons;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class MountainsLandscape extends LandscapePart {

	public static float[] DISTANCES = {1000, 2000, 5000, 7000, 10000};

	public MountainsLandscape () {
		super("mountains_mc");
		for(int i = 0; i < DISTANCES.length; i++) {
			float distance = DISTANCES[i];
			LandscapePart layer = new SnowGroundView("mountain" + (i + 1) + "_mc", distance);
			layer.setZ(distance);
			addChild(layer);
		}
	}
}
