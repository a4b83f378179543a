/*
 * Builds a 300-metre back land from a gradient ground part and a snow layer on "trees_mc".
 */
package app.landscape.seasons;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class BackLandscape extends LandscapePart {

	public BackLandscape () {
		super("backLand_mc");

		widthMeters = 300;

		LandscapePart groundView = new GroundGradientPart("ground_mc", 150, 300);
		addChild(groundView);

		SnowGroundView treesView = new SnowGroundView("trees_mc", 300);

		addChild(treesView);
	}

}
