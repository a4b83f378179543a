/*
 * Builds the town's second row as one part named secondLine, adding as children nine numbered
 * houses, a church, a town-hall clock and finally a garland light part.
 */
package app.landscape.secondline;

import app.landscape.clock.ClockLandscape;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class SecondLineRow extends LandscapePart {

	public SecondLineRow () {
		super("secondLine");
		// Each house is built with scale 310, the same number as this X shift and as the last
		// argument of the houses' offset layers.
		transformDeltaX(310);
		
		pivotMeters = 400;
		addChild(new PlainHouse("second_line_house_1", 310));
		addChild(new PorchHouse("second_line_house_2", 310));
		addChild(new WideHouse("second_line_house_3", 310));
		addChild(new SmallHouse("second_line_house_4", 310));
		addChild(new ShortHouse("second_line_house_5", 310));
		addChild(new TallHouse("second_line_house_6", 310));
		addChild(new CornerHouse("second_line_house_7", 310));
		addChild(new LargeHouse("second_line_house_8", 310));
		addChild(new SingleWindowHouse("second_line_house_9", 310));
		addChild(new ChurchHouse("church", 310));
		addChild(new ClockLandscape("town_hall"));
		
		HorseLightPart lp = new HorseLightPart("GarlandTownhall");
		lp.setLightMode(2);
		addChild(lp);
	}
}
