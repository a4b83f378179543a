/*
 * Builds a 250-metre front land from a gradient ground at z 250 and a snow "agava_mc" layer at z
 * 200; attaching adds no extra work.
 */
package app.landscape.seasons;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

public class FrontLandscape extends LandscapePart {

	public FrontLandscape () {
		super("frontLand_mc");

		widthMeters = 250;

		LandscapePart part = new GroundGradientPart("ground_mc", 10, 250);
		part.setZ(250);
		addChild(part);

		part = new SnowGroundView("agava_mc", 10);
		part.setZ(200);
		addChild(part);
	}

	@Override
	protected void doAttach() {
		// intentionally does nothing
	}
}
