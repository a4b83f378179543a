/*
 * Drives one car across the landscape with a rotating beacon light, on behalf of a parent
 * CarsPart. doAttachDob builds the car sprite and beacon, then hooks the stage ticker to advance
 * sprite, tween and beacon together. startCarTween runs a ScrubTween over the view width. When
 * that tween ends without being cancelled, the parent CarsPart is told and disposes the car.
 * Lights are recoloured on attach and on light or full stage updates. Detach unhooks the ticker,
 * cancels the tween and disposes the beacon.
 */
package app.landscape.planes;

import app.beacon.BeaconSprite;
import app.core.time.StageChanges;
import rs.lib.mp.color.VectorUtils;
import app.render.gl.TextureDisplayObject;
import lib.core.script.Script;
import rs.lib.gl.actor.ScrubTween;
import rs.lib.gl.actor.TweenedDisplayObject;
import kit.core.color.ColorUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.stage.landscape.LandscapePart;

public class RunawayCarPart extends LandscapePart {

	private BeaconSprite beaconLight;
	private TweenedDisplayObject carSprite;
	private Script carTween;

	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			long elapsed = stageModel.ticker.delta;
			carSprite.advance(elapsed);
			// The listener assumes carTween is set, so startCarTween must run before the first
			// ticker tick after attach.
			carTween.tick(elapsed);
			beaconLight.advance(elapsed);
		}
	};

	private Script.Callback tweenFinishListener = new Script.Callback() {
		@Override
		public void onFinish (Script tween) {
			// A tween cancelled by a restart or by detach does not report back, so only a
			// completed drive gets the car disposed.
			if (carTween.isCancelled()) return;
			((CarsPart)parent).onCarFinished(RunawayCarPart.this);
		}
	};

	private void updateLights () {
		addToGround(carSprite.getTarget(), 200);
		float[] matrix2 = beaconLight.matrix2;
		// The beacon is set to an amber colour, then combined with the light-type matrix for 100.
		ColorUtil.setColor(matrix2, 0xffb834);
		float[] matrix = VectorUtils.newBuffer();
		stageModel.fillColorForType(matrix, 100, "light");
		ColorUtil.combine(matrix2, matrix);
		beaconLight.redraw();
	}

	public TweenedDisplayObject getCarSprite () {
		return carSprite;
	}

	public void startCarTween () {
		if (carTween != null)
			carTween.cancel();

		// Drive the car across the whole stage width
		ScrubTween scrubTween = new ScrubTween(carSprite);
		scrubTween.fromValue = 0;
		// The scrub spans 0 to the view width.
		scrubTween.toValue = getLandscape().getViewWidth();
		carTween = scrubTween;
		// The tween takes on this part's play state, and its finish goes to tweenFinishListener.
		carTween.setPlay(isPlay());
		carTween.onFinishCallback = tweenFinishListener;
		carTween.start();
	}

	@Override
	protected void doAttachDob () {
		TextureDisplayObject lampSprite, rayShape;
		BeaconSprite beaconSprite;
		DisplayObject dob = findDob("RunawayCar");

		// Without the car symbol, carSprite stays null and the ticker is never hooked;
		// CarsPart.spawnRandomCar checks for that and drops the car.
		if (dob == null) return;

		// The car sprite also becomes this part's displayObject and is placed in the parent's
		// container, not in this part.
		displayObject = carSprite = new TweenedDisplayObject(dob);
		parent.getContainer().addChild(carSprite);
		lampSprite = (TextureDisplayObject)findDob("BeaconLight_Lamp");
		rayShape = (TextureDisplayObject)findDob("BeaconLight_Ray");

		rayShape.setCachedFrame(1);

		beaconSprite = new BeaconSprite(lampSprite, rayShape);
		carSprite.addChild(beaconSprite);
		beaconSprite.name = "beaconLight_mc";
		beaconSprite.setRayScale(getViewScale());
		beaconSprite.setRayLength(106.66667f);
		beaconSprite.setRotationSpeed(20);
		beaconLight = beaconSprite;
		// The beacon sits 14 scaled units above the car's origin.
		beaconSprite.setY(getViewScale() * -14);
		beaconSprite.setScaleX(0.93333334f);
		beaconSprite.setScaleY(0.93333334f);

		updateLights();
		// The ticker is hooked only after the sprite and beacon exist, since every tick
		// dereferences both.
		stageModel.ticker.onTick.add(tickListener);
	}

	@Override
	protected void doDetach () {
		stageModel.ticker.onTick.remove(tickListener);
		if (carTween != null) {
			carTween.cancel();
			carTween = null;
		}
		if (beaconLight != null) beaconLight.dispose();
	}

	@Override
	protected void doPlay (boolean flag) {
		if (carTween != null) carTween.setPlay(flag);
	}

	@Override
	protected void onUpdate (StageChanges changes) {
		if (changes.all || changes.light) updateLights();
	}
}
