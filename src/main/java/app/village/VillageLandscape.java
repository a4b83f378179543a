/*
 * Builds the village_mc part with a widthMeters of 200 from palms, houses, lanterns and a
 * greenBack1_mc snow ground, added in that order.
 */
package app.village;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class VillageLandscape extends LandscapePart {
	public VillageLandscape() {
		super("village_mc");
		this.widthMeters = 200;
		addChild(new PalmsLandscape());
		addChild(new HousesLandscape());
		addChild(new LanternsLandscape());
		addChild(new SnowGroundView("greenBack1_mc", 200));
	}
}
