/*
 * Builds one snow ground view per firHeights entry, using that entry as its height and turning
 * seasonal snow on for each.
 */
package app.landscape.winter;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class FirRow extends LandscapePart {

	public static double[] firHeights = {1000, 1000, 1000, 900, 700,
	700, 500, 600, 500};
	
	public FirRow() {
		for(int i=0; i < firHeights.length; i++){
			float height = (float)firHeights[i];
			// Names count from 1, so index 0 gives fir1.
			String name = "fir" + (i + 1);
			SnowGroundView snowGroundView = new SnowGroundView(name, height);
			snowGroundView.seasonalSnow = true;
			addChild(snowGroundView);
		}
		
	}
	
}
