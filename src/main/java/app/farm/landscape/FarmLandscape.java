/*
 * On load, builds one LandscapeView: a sky part, then a land layer holding the season book. The
 * smoke and the airplane spawner are children of the book, so both sit inside it in the display
 * tree.
 */
package app.farm.landscape;

import app.sky.scene.SkyLandscape;
import lib.core.FloatRange;
import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.parts.SmokePart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;

/**
 * The village (com.yowindow.village, the default landscape): the seasonal village art on the land,
 * chimney smoke and passing airplanes.
 */
public class FarmLandscape extends LandscapeBase {

	@Override
	protected void doLandscapeLoad() {
		LandscapeView landscapeView = new LandscapeView(this);
		landscapeView.setParallaxBase(1200);
		setLandscapeView(landscapeView);

		landscapeView.setSkyPart(new SkyLandscape("sky"));

		LandLayer landLayer = new LandLayer("land");
		landscapeView.setLandPart(landLayer);

		SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
		book.setLandscapePath(this, 0);
		landLayer.addChild(book);

		SmokePart smoke = new SmokePart(500);
		// The smoke's z is set to 500, the same figure passed to its constructor.
		smoke.setZ(500);
		book.addChild(smoke);

		AirplaneSpawner airplane = new AirplaneSpawner();
		airplane.altitudeRange = 1000;
		airplane.altitudeFactor = 0.1f;
		// Airplanes get a y range of 400 to 780 and a width range of 350 to 1100.
		airplane.yRange = new FloatRange(400, 780);
		airplane.widthRange = new FloatRange(350, 1100);
		book.addChild(airplane);
	}
}
