/*
 * Builds a bridge-and-river scene and ties its weather and sound to the stage. doLandscapeLoad
 * creates the view, the sky and land layers and the ground polyline, then hangs every land part
 * under a single season book. It creates the wind model before the optional sound controller that
 * takes it, and adds the egg stones only when scene objects are unlocked. Visibility changes start
 * and stop the wind model and the sound together, and disposal tears both down. Both of these
 * paths dereference the wind model, so they rely on the load having run first.
 */
package app.landscape.bridge;

import java.util.ArrayList;

import app.landscape.house.LandscapeHouse;
import app.landscape.mountains.MountainRange;
import app.landscape.pine.PineGroup;
import app.landscape.animal.PumpkinElement;
import app.sky.scene.SkyLandscape;
import app.appdata.DynamicWindModel;

import lib.core.FloatRange;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.Polyline;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.GroundGradientPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.gl.stage.landscape.walkinghorses.WalkingHorseSettings;
import yo.lib.gl.stage.landscape.walkinghorses.WalkingHorsesPart;

import rs.lib.mp.pixi.Point;

/**
 * Bridge landscape whose view, land layers, weather model and optional sound are all built in
 * doLandscapeLoad.
 */
public class BridgeLandscape extends LandscapeBase {

	/**
	 * Created in doLandscapeLoad and passed to the sound controller, which reads wind from it;
	 * stays null until the load runs.
	 */
	private DynamicWindModel weatherController;
	/**
	 * Null when the stage has no sound manager; every use checks for that.
	 */
	private BridgeSoundController soundController;
	
	public PineGroup farHills;
	
	/**
	 * Adds one walking-horse track: horses enter only from the left, walk between x 0 and 500, and
	 * start at offset 825. The whole part is shifted 600 to the right, placed at z 600 and drawn
	 * 1.2 times larger.
	 */
	private void addHorse( LandscapePart parent) {
		WalkingHorsesPart part = new WalkingHorsesPart("horse_mc", "bridge_mc");
		ArrayList<WalkingHorseSettings> v = new ArrayList<WalkingHorseSettings>();
		
		WalkingHorseSettings s2 = new WalkingHorseSettings();
		s2.hasLeftEntrance = true;
		s2.hasRightEntrance = false;
		s2.minX = 0;
		s2.maxX = 500;
		s2.startOffset = 825;
		v.add(s2);
		
		part.settingsList = v;
		part.transformDeltaX(600f);
		part.setZ(600f);
		part.horseScale = 1.2f;
		
		parent.addChild(part);
		
	}
	
	public DynamicWindModel getWeatherController() {
		return weatherController;
	}
	
	@Override
	protected void onDispose () {
		// The weather model is created in doLandscapeLoad, so disposing before that runs
		// throws; the sound controller may be absent and is checked.
		this.weatherController.dispose();
		this.weatherController = null;

		if(this.soundController != null) this.soundController.dispose(); 
		super.onDispose();
	}
	
	@Override
	protected void onEffectiveVisibleChanged(boolean value) {
		super.onEffectiveVisibleChanged(value);
		this.weatherController.setPlay(value);
		if (this.soundController != null)
			this.soundController.setPlaying(value);
	}
	
	@Override
	protected void doLandscapeLoad() {
		LandscapeView view = new LandscapeView(this);

		view.setParallaxBase(200);
		this.setLandscapeView(view);

		SkyLandscape sky = new SkyLandscape("sky");
		view.setSkyPart(sky);

		LandLayer land = new LandLayer("land");
		view.setLandPart(land);

		// The ground outline has nine points across x 0 to 960 with y between 680 and 760,
		// flattening at 680 from x 230 to 320 and peaking at 760 at x 480.
		Polyline polyline = new Polyline(new Point[] {
			new Point(0, 745), 
			new Point(105, 745), 
			new Point(230, 680), 
			new Point(320, 680),
			new Point(480, 760),
			new Point(630, 730),
			new Point(710, 740),
			new Point(770, 690),
			new Point(960, 726)
			
		});
		view.setPolyline(polyline);

		
		// The land layer holds only this book; every land part added below is a child of it.
		SpriteTreeSeasonBook masterBook = new SpriteTreeSeasonBook("seasonBook");
		masterBook.setLandscapePath(this, 0);
		land.addChild(masterBook);
		
		// The wind model must exist before the sound controller is built at the end, which takes
		// it as an argument; it starts playing only if the landscape is already effectively
		// visible.
		weatherController = new DynamicWindModel();
		weatherController.setStageModel(this.getStageModel());
		weatherController.setPlay(this.isEffectiveVisible());
		
		//land parts here...
		masterBook.addChild(new ForegroundStones());
		masterBook.addChild(new MountainRange());

		LandscapePart blueHouse = new LandscapeHouse();
		blueHouse.setZ(400);
		masterBook.addChild(blueHouse);

		this.farHills = new PineGroup();
		farHills.setZ(400);
		masterBook.addChild(farHills);

		// The four far and centre ground layers share z 600 and seasonal snow; the far ones pass
		// 800 and the centre one 600 as the second argument.
		SnowGroundView h = new SnowGroundView("farForest_mc", 800);
		h.setZ(600);
		h.seasonalSnow = true;
		masterBook.addChild(h);
		
		h = new SnowGroundView("farField_mc", 800);
		h.setZ(600);
		h.seasonalSnow = true;
		masterBook.addChild(h);
		
		h = new SnowGroundView("farRightForest_mc", 800);
		h.setZ(600);
		h.seasonalSnow = true;
		masterBook.addChild(h);
		
		h = new SnowGroundView("centerGround_mc", 600);
		h.setZ(600);
		h.seasonalSnow = true;
		masterBook.addChild(h);
		

		// These views leave seasonalSnow unset and sit at z 400.
		LandscapePart lp = new SnowGroundView("smallTrees_mc", 600);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new SnowGroundView("pagoda_mc", 600);
		lp.setZ(400);
		masterBook.addChild(lp);

		
		lp = new SnowGroundView("bridgeReflection_mc", 400);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new SnowGroundView("leftWaterStones_mc", 400);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new SnowGroundView("rightWaterStones_mc", 400);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new SnowGroundView("piles_mc", 400);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new SnowGroundView("bridge_mc", 400);
		lp.setZ(400);
		masterBook.addChild(lp);
		
		lp = new WaterPart();
		lp.setZ(400);
		masterBook.addChild(lp);
		
		GroundGradientPart ground = new GroundGradientPart("rightGround_mc", 400, 600);
		ground.setZ(400);
		ground.seasonAware = true;
		masterBook.addChild(ground);
		
		BirdsPart birds = new BirdsPart(400, "birds_mc", "bridge_mc");
		birds.setZ(600);
		masterBook.addChild(birds);
		// Speed is set after the birds have joined the book.
		birds.setSpeed(150);
		
		// Airplanes appear with y from 400 to 700 and width from 1000 to 2500.
		AirplaneSpawner spawner = new AirplaneSpawner();
		spawner.yRange = new FloatRange(400, 700);
		spawner.widthRange = new FloatRange(1000, 2500);
		masterBook.addChild(spawner);

		BalloonLandscape balloons = new BalloonLandscape("balloons", "farForest_mc");
		// The offset scales with the view; at a view scale of 0.5 it is 412.5.
		balloons.setWindOffset(825 * getLandscapeView().getViewScale());
		masterBook.addChild(balloons);


		// The snowman is placed at 720 by 850 meters, and its z is set after it joins the book.
		SnowmanSeasonBook snowmanBook = new SnowmanSeasonBook("snowman");
		snowmanBook.xMeters = 720 ;
		snowmanBook.yMeters = 850;
		masterBook.addChild(snowmanBook);
		snowmanBook.setZ(600);
		
		addHorse(masterBook);
		
		PumpkinElement pumpkins = new PumpkinElement(260);
		pumpkins.baseWidth = 920;
		pumpkins.baseHeight = 930;
		pumpkins.swayAmount = 0.1f;
		pumpkins.swingScale = 1;
		masterBook.addChild(pumpkins);
		// The egg stones look up the rightWaterStones_mc view added earlier in this method, so
		// they must come after it.
		if (this.getStageModel().sceneObjects.isUnlocked()) {
			masterBook.addChild(new RightWaterStones());
		}

		// Without a sound manager no sound controller is made and the field stays null. The
		// controller gets the current visibility before start subscribes it to stage changes and
		// runs the first update.
		if (this.getStageModel().soundManager != null) {
			soundController = new BridgeSoundController(this.getStageModel(), weatherController);
			soundController.setPlaying(this.isEffectiveVisible());
			soundController.start();
		}

	}
}
