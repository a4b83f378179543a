/*
 * Builds one snow ground view per mountainHeights entry, named mountain1 upward, each using its
 * entry as height with seasonal snow on; the four entries give mountain1 to mountain4.
 */
package app.landscape.winter;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class MountainRange extends LandscapePart {

	public static double[] mountainHeights = {2500, 4000, 6000, 12000};
	
	public MountainRange() {
		for(int i=0; i < mountainHeights.length; i++){
			float height = (float)mountainHeights[i];
			String name = "mountain" + (i + 1);
			SnowGroundView snowGroundView = new SnowGroundView(name, height);
			snowGroundView.seasonalSnow = true;
			addChild(snowGroundView);
		}
		
	}
	
}
