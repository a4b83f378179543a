/*
 * Assembles a winter valley scene inside doLandscapeLoad and owns the wind model and optional
 * sound controller that live beside it. The load creates the landscape view, sky and land layer,
 * then a season book that receives every scene part, each with a name, a distance value and a z
 * group from 1000 to 2000. The wind model is created before those parts are added, since FirTrees
 * reads it through getSeasonController and the sound controller is built with it. Visibility
 * changes forward the play state to both controllers, and disposal releases them before the base
 * class.
 */
package app.landscape.winter;

import app.appdata.DynamicWindModel;
import app.landscape.animal.PumpkinElement;
import lib.core.FloatRange;
import app.sky.scene.SkyLandscape;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.gl.stage.landscape.parts.SnowmanSeasonBook;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.sound.ValleySoundController;

public class WinterLandscape extends LandscapeBase {
	private DynamicWindModel seasonController;
	private ValleySoundController soundController;
	
	/**
	 * Non-null only between doLandscapeLoad and onDispose; FirTrees casts its landscape to this
	 * class to reach it.
	 */
	public DynamicWindModel getSeasonController(){
		return seasonController;
	}

	@Override
	protected void onDispose() {
		// Called without a null check, so seasonController must have been created in
		// doLandscapeLoad first.
		seasonController.dispose();
		seasonController = null;
		
		if (soundController != null){
			soundController.dispose();
			soundController = null;
		}

		// Base disposal runs last, after both controllers are released.
		super.onDispose();
	}
	
	@Override
	protected void onEffectiveVisibleChanged(boolean play) {
		super.onEffectiveVisibleChanged(play);
		// Like onDispose, this assumes the load has already created the wind model.
		seasonController.setPlay(play);
		if (soundController != null){
			soundController.setPlay(play);
		}
	}
	
	@Override
	protected void doLandscapeLoad() {
		LandscapeView landscapeView = new LandscapeView(this);
		landscapeView.setParallaxBase(1200);
		setLandscapeView(landscapeView);
		
		landscapeView.setSkyPart(new SkyLandscape("sky"));
		
		LandLayer landLayer = new LandLayer("land");
		landscapeView.setLandPart(landLayer);
		
		SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
		// The book gets this landscape and 0 as its path; all parts below are added to the book,
		// not to the land layer.
		book.setLandscapePath(this, 0);
		landLayer.addChild(book);
		
		seasonController = new DynamicWindModel();
		seasonController.setStageModel(getStageModel());
		// Starts with the current play state; onEffectiveVisibleChanged updates it afterwards.
		seasonController.setPlay(isEffectiveVisible());

		// Parts named here come in two kinds: those with seasonalSnow set, and plain ones such as
		// the haystacks, fence and barn that keep the default.
		SnowGroundView ground1 = new SnowGroundView("front", 50);
		ground1.seasonalSnow = true;
		ground1.setZ(1000);
		book.addChild(ground1);

		LandscapePart fir1 = new FirTrees();
        fir1.setZ(1000);
        book.addChild(fir1);

		SnowGroundView ground2 = new SnowGroundView("stump", 50);
		ground2.seasonalSnow = true;
		ground2.setZ(1000);
		book.addChild(ground2);

		SnowGroundView hillLeft = new SnowGroundView("hillLeft", 500);
		hillLeft.seasonalSnow = true;
		hillLeft.setZ(1200);
		book.addChild(hillLeft);

		LandscapePart haystack1 = new SnowGroundView("haystack1", 400);
		book.addChild(haystack1);
		haystack1.setZ(1200);

		LandscapePart haystack2 = new SnowGroundView("haystack2", 400);
		book.addChild(haystack2);
		haystack2.setZ(1200);

		LandscapePart fence = new SnowGroundView("fence", 350);
		book.addChild(fence);
		fence.setZ(1200);

		// The flock adds no sheep when the location's season is winter.
		LandscapePart sheep = new SheepFlock();
		book.addChild(sheep);
		sheep.setZ(1500);

		LandscapePart barn = new SnowGroundView("barn", 450);
		book.addChild(barn);
		barn.setZ(1200);
		
		// The 450 passed here is both the windmill tint height and the height of its house snow
		// view.
		LandscapePart wm = new WindmillBlades("windMill", 450);
		book.addChild(wm);
		wm.setZ(1200);

		SnowGroundView bridge = new SnowGroundView("bridge", 1500);
		bridge.seasonalSnow = true;
		book.addChild(bridge);
		bridge.setZ(1200);
		
		SnowGroundView bridgeShadow = new SnowGroundView("bridgeShadow", 1500);
		bridgeShadow.seasonalSnow = true;
		book.addChild(bridgeShadow);
		bridgeShadow.setZ(1200);

		LandscapePart river = new RiverPart();
		book.addChild(river);
		river.setZ(1200);

		SnowGroundView riverBushRight = new SnowGroundView("riverBushRight", 400);
		riverBushRight.seasonalSnow = true;
		riverBushRight.setZ(1200);
		book.addChild(riverBushRight);

		SnowGroundView riverBushLeft = new SnowGroundView("riverBushLeft", 1000);
		riverBushLeft.seasonalSnow = true;
		riverBushLeft.setZ(1200);
		book.addChild(riverBushLeft);

		BirdsPart birds = new BirdsPart(600, "birds", "hillLeft");
		book.addChild(birds);
		riverBushLeft.setZ(1500);
		birds.setSpeed(500);
		
		SnowGroundView villageHill = new SnowGroundView("villageHill", 1500);
		villageHill.seasonalSnow = true;
		villageHill.setZ(1500);
		book.addChild(villageHill);


		LandscapePart village = new VillageHouses("village");
		village.setZ(1500);
		book.addChild(village);

		SnowGroundView woodland = new SnowGroundView("woodland", 2000);
		woodland.seasonalSnow = true;
		woodland.setZ(1500);
		book.addChild(woodland);

		SnowGroundView hillRight = new SnowGroundView("hillRight", 1000);
		hillRight.seasonalSnow = true;
		hillRight.setZ(1200);
		book.addChild(hillRight);

		SnowGroundView hillRightFrontForest = new SnowGroundView("hillRightFrontForest", 1000);
		hillRightFrontForest.seasonalSnow = true;
		hillRightFrontForest.setZ(1200);
		book.addChild(hillRightFrontForest);

		SnowGroundView hillRightBackForest = new SnowGroundView("hillRightBackForest", 1800);
		hillRightBackForest.seasonalSnow = true;
		hillRightBackForest.setZ(1200);
		book.addChild(hillRightBackForest);
		
		// The fir row and mountain range each add their own list of snow views.
		LandscapePart fir2 = new FirRow();
        fir2.setZ(1200);
        book.addChild(fir2);

		LandscapePart snowman = new SnowmanSeasonBook("snowman");
		snowman.xMeters = 250;
		snowman.yMeters = 950;
		snowman.setZ(1000);
		book.addChild(snowman);

		AirplaneSpawner airplane = new AirplaneSpawner();
		airplane.altitudeRange = 1000;
		airplane.altitudeFactor = 0.1f;
		airplane.yRange = new FloatRange(400, 820);
		airplane.widthRange = new FloatRange(350, 1100);
		book.addChild(airplane);

		BalloonLandscape balloons = new BalloonLandscape("balloons", "hillRight");
		// Balloons start left or right of the middle: 40 percent of draws fall in 0 to 350, the
		// rest in 650 to 1280, both times the view scale, so at scale 2 the ranges are 0 to 700
		// and 1300 to 2560 and 350 to 650 is never used.
		balloons.spawnPoint = new BalloonLandscape.Spawner(balloons){
			@Override
			public float randomX () {
				return Math.random() < 0.4 ?
					RandomUtil.randomRange(0, 350) * WinterLandscape.this.getLandscapeView().getViewScale() :
					RandomUtil.randomRange(650, 1280) * WinterLandscape.this.getLandscapeView().getViewScale();
			}
		};
		// The wind offset also scales with the view: 890 becomes 1780 at scale 2.
		balloons.setWindOffset(890 * getLandscapeView().getViewScale());
		balloons.setZ(1500);
		book.addChild(balloons);
		
		LandscapePart mr = new MountainRange();
		book.addChild(mr);
		mr.setZ(2000);
		
		PumpkinElement pumpkin = new PumpkinElement(50);
		pumpkin.setZ(1000);
		pumpkin.baseWidth = 240;
		pumpkin.baseHeight = 954;
		pumpkin.swayAmount = 0.1f;
		pumpkin.swingScale = 1;
		book.addChild(pumpkin);
		
		// The windmill egg decor is only added when scene objects are unlocked.
		if (this.getStageModel().sceneObjects.isUnlocked()){
			book.addChild(new WindmillDecor());
		}
		
		// Without a sound manager no sound controller exists, which is why dispose and visibility
		// changes null-check it.
		if (getStageModel().soundManager != null){
			soundController = new ValleySoundController(this.getStageModel(), this.seasonController);
			// Its play state starts from the current visibility before start runs.
			soundController.setPlay(isEffectiveVisible());
			soundController.start();
		}
		
	}
	
}
