/*
 * Builds the season landscape in doLandscapeLoad. It sets the Mediterranean season and creates a
 * LandscapeView with sky and land layers. Into a SpriteTreeSeasonBook it puts the mountains, front
 * and back land, village, sea, gulls, airplanes, balloons and a pumpkin cart, plus ShoreGround
 * when unlocked. When a sound manager exists, an AmbientSoundManager follows the effective
 * visibility. On each season change, two sprites from createBolt are placed once in the sky's
 * lightning layer, after its atlas has loaded; onDispose clears that layer again.
 */
package app.landscape.seasons;

import app.landscape.seaside.SeaScene;
import app.village.VillageLandscape;
import app.landscape.animal.PumpkinElement;
import app.sky.scene.SkyLandscape;
import app.sky.scene.SkyScene;
import app.sky.lightning.BoltSprite;
import app.sky.lightning.LightningBox;

import engine.core.Config;
import lib.core.FloatRange;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;

import yo.lib.gl.stage.landscape.LandLayer;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.airplane.AirplaneSpawner;
import yo.lib.gl.stage.landscape.balloon.BalloonLandscape;
import yo.lib.model.location.climate.ClimateUtil;

public class SeasonLandscape extends LandscapeBase {

	private AmbientSoundManager ambientSound;

	@Override
	protected void doLandscapeLoad () {

		// The season is set before any part is built.
		setSeason(ClimateUtil.MEDITERRANIAN);

		LandscapeView landscapeView = new LandscapeView(this);
		landscapeView.setSoftness(1);
		landscapeView.setParallaxBase(200);
		setLandscapeView(landscapeView);

		landscapeView.setSkyPart(new SkyLandscape("sky"));

		LandLayer land = new LandLayer("land");
		landscapeView.setLandPart(land);

		SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
		book.setLandscapePath(this, 0);
		land.addChild(book);

		book.addChild(new MountainsLandscape());

		book.addChild(new FrontLandscape());

		LandscapePart backLand = new BackLandscape();
		// The back land sits at z 300, between the front ground (z 250) and the village (z 500).
		backLand.setZ(300);
		book.addChild(backLand);

		LandscapePart village = new VillageLandscape();
		village.setZ(500);
		book.addChild(village);

		LandscapePart seaLand = new SeaScene();

		book.addChild(seaLand);

		BirdsPart birds = new BirdsPart(300, "birds", "sea_mc");
		birds.birdType = "seagull";
		book.addChild(birds);
		birds.setSpeed(20);

		AirplaneSpawner airplanes = new AirplaneSpawner();
		airplanes.yRange = new FloatRange(400, 750);
		airplanes.widthRange = new FloatRange(1000, 2500);
		airplanes.altitudeRange = 1000f;
		airplanes.altitudeFactor = 0.2f;
		airplanes.color = 0xffffff;
		book.addChild(airplanes);

		BalloonLandscape balloons = new BalloonLandscape("balloons", "backLand_mc");
		// The wind offset scales with the view scale, so a scale of 2 gives 1710.
		balloons.setWindOffset(getLandscapeView().getViewScale() * 855f);
		book.addChild(balloons);

		PumpkinElement cart = new PumpkinElement(200);
		cart.baseWidth = 677;
		cart.baseHeight = 943;
		cart.swayAmount = 0.1f;
		cart.swingScale = 0.75f;
		book.addChild(cart);

		// ShoreGround is added only when the scene objects are unlocked, since it places one of
		// their eggs.
		if (getStageModel().sceneObjects.isUnlocked()) {
			book.addChild(new ShoreGround());
		}

		if(getStageModel().soundManager != null) {
			ambientSound = new AmbientSoundManager(getStageModel());
			// The play state is set before start, so the first sound update already uses the
			// current visibility.
			ambientSound.setPlay(isEffectiveVisible());
			ambientSound.start();
		}

	}

	@Override
	protected void onDispose() {
		if (ambientSound != null) {
			ambientSound.dispose();
			ambientSound = null;
		}
		// The layer is cleared only if the sprites were placed.
		if (boatsPlaced) resetBoats();
		super.onDispose();
	}

	@Override
	protected void onEffectiveVisibleChanged(boolean value) {
		super.onEffectiveVisibleChanged(value);
		if(ambientSound != null) ambientSound.setPlay(value);
	}

	private boolean boatsPlaced = false;

	private void placeBoats() {
		// Repeated season changes place the sprites only once.
		if (boatsPlaced) return;
		SkyScene sky = getLandscapeView().skyPart.getScene();
		LightningBox effectLayer = sky.lightningLayer;

		BoltSprite boat = effectLayer.createBolt(5);
		effectLayer.addChild(boat);
		float tg = getLandscapeView().getViewScale();

		// Centres the boat horizontally, then moves it 180 units left, scaled by the view scale.
		boat.setX(-180 * tg + sky.getWidth() * 1f / 2 - boat.getBitmap().getScaledWidth()/2);
		float y = -40f * tg;

		// mirrored is checked before reversed; at scale 1, y is -40, -290 when mirrored or -220
		// when reversed.
		if (Config.mirrored) {
			y = -250 * tg - 40f * tg;
		} else if (Config.reversed) {
			y = -180 * tg - 40f * tg;
		}

		boat.setY(y);

		boat = effectLayer.createBolt(2);
		effectLayer.addChild(boat);

		boat.setX(-120 * tg + sky.getWidth() * 1f / 2 - boat.getBitmap().getScaledWidth()/2);
		// The second sprite sits 120 units left of centre and 40 units lower; at scale 1, y is 40,
		// -210 when mirrored or -140 when reversed.
		y = 40f * tg;

		if (Config.mirrored) {
			y = -250 * tg + 40f * tg;
		} else if (Config.reversed) {
			y = -180 * tg + 40f * tg;
		}

		boat.setY(y);


		// The flag is set only after both sprites are placed.
		boatsPlaced = true;
	}

	private void resetBoats() {
		SkyScene sky = getLandscapeView().skyPart.getScene();
		LightningBox effectLayer = sky.lightningLayer;
		// This removes every child of the lightning layer, not just the two placed sprites.
		effectLayer.removeAllChildren();
	}

	@Override
	public void onSeasonChangeStart(String season) {
		SkyScene sky = getLandscapeView().skyPart.getScene();
		LightningBox effectLayer = sky.lightningLayer;
		if (effectLayer.isAtlasLoaded()) {
			placeBoats();
		} else {
			// place the boats once the layer has finished loading
			final AsyncTask tweenTask = effectLayer.loadAtlas();
			tweenTask.onFinishSignal.add(new EventListener<Event>() {
				@Override
				public void onEvent(Event event) {
					// The listener removes itself so that the sprites are placed only once for
					// this load.
					tweenTask.onFinishSignal.remove(this);
					placeBoats();
				}
			});
		}
	}

}
