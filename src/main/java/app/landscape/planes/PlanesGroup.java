/*
 * Assembles the airport ground: a snow ground view over "runaway_mc", then a cars part and the
 * plane scene, both under "ground_mc" at 865 metres; the scene is kept so callers can launch or
 * reset planes.
 */
package app.landscape.planes;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;

/**
 * Group of items containing planes object
 */
public class PlanesGroup extends LandscapePart {
	private final PlanesScene planesScene;
	
	public PlanesGroup () {
		SnowGroundView snowGround = new SnowGroundView("runaway_mc", 200);
		addChild(snowGround);
		
		CarsPart cars = new CarsPart("cars", "ground_mc");
		cars.yMeters = 865;
		addChild(cars);

		planesScene = new PlanesScene("planes", "ground_mc");
		planesScene.yMeters = 865;
		addChild(planesScene);		
	}

	public PlanesScene getPlanesScene() {
		return planesScene;
	}
}
