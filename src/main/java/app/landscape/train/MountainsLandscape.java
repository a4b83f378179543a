/*
 * Adds one snow ground view for each mountain height. Each view has seasonal snow on and its depth
 * set to its own height.
 */
package app.landscape.train;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public final class MountainsLandscape extends LandscapePart {
	public MountainsLandscape() {
		super();
		int i = 0;
		float[] heights = MountainHeights.getHeights();
		int length = heights.length;
		int index = 0;
		while (index < length) {
			float f = heights[index];
			index++;
            // The counter rises before the name is built, so names start at one: the first height,
            // 1000, becomes mountain1.
            i++;
            String name = "mountain" + i;
            SnowGroundView snow = new SnowGroundView(name, f);
			snow.seasonalSnow = true;
			// Dividing by 1.0 leaves the height unchanged, so z equals the height.
			snow.setZ(f / 1.0f);
			addChild(snow);
		}
	}
}
