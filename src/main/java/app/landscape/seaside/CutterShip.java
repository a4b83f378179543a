/*
 * A single ship that CutterSpawner creates, with a type that indexes SeaScene.vesselSpecs and
 * SeaScene's channels. doAttachDob wraps the "Cutter" clip in a BoatView, adds it to the channel
 * for its type and starts ticking. launch then picks a speed, a heel and a start point, and starts
 * a ScrubTween that carries the view across the scene and fades it near the ends, with the loop
 * sound as its fader when there is one. When the tween finishes, the ship asks its spawner to
 * release it. doDetach cancels the tween, and doInit and doDispose own the sound buffer.
 */
package app.landscape.seaside;

import app.render.sound.LoopEffect;
import app.core.time.StageChanges;

import app.render.gl.TextureDisplayObject;

import rs.lib.gl.actor.ScrubTween;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.MathUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class CutterShip extends LandscapePart {

	private int shipType;
	private ScrubTween cutterSound;
	/**
	 * Returns a magnitude between 5 and 10 with a random sign, for example 7 or -7.
	 */
	private float randomOffset () {
		float value = MathUtil.randomBetween(5, 10);
		value = Math.random() < 0.5 ? -value : value;
		return value;
	}

	/**
	 * Re-layers the view into the "snow" group at the boat's current position; launch and light
	 * updates call it.
	 */
	private void updateSnow () {
		BoatView boat = cutterView;
		String groupName = "snow";
		addToLayer(displayObject, boat.getPosition(), groupName);
	}

	/**
	 * Stays null when there is no sound manager, and the tween then runs without a fader.
	 */
	private LoopEffect cutterSoundBuffer;
	private EventListener<Event> soundFinishListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// A cancelled tween does not release the ship, because doDetach has already
			// handled it.
			if(cutterSound.isCancelled()) return;
			((CutterSpawner)parent).releaseCutter(CutterShip.this);
		}
	};
	private BoatView cutterView;
	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			cutterSound.tick(getStageModel().ticker.delta);
		}
	};

	public void launch () {
		launch(false);
	}

	/**
	 * skipWarp true starts the ship at a random point along its path instead of at the edge it
	 * enters from.
	 */
	public void launch (boolean skipWarp) {
		float dt = getViewScale();
		VesselSpec spec = SeaScene.vesselSpecs[shipType];
		// The speed is drawn between the type's minSpeed and maxSpeed.
		float speed = MathUtil.randomBetween(spec.minSpeed, spec.maxSpeed);
		cutterView.setPosition(speed);
		BoatView boat = cutterView;
		boat.resetLayout();
		// The heel is the view scale times ±5..10, which BoatView turns into vx, so at scale 1 an
		// offset of -6 gives vx -120 and a flipped ship.
		cutterView.setHeelAngle(dt * randomOffset());
		updateSnow();
		boat = cutterView;
		boat.setBaseY(SeaScene.vesselOffsetY * dt);
		ScrubTween instance = new ScrubTween(cutterView);
		cutterSound = instance;
		float alphaLimitFactor = 4;
		// The path runs fadeSize past startX and endX at each end, so at scale 2 with startX 0 and
		// endX 1000 it runs from -200 to 2200.
		float fadeSize = 100 * dt;
		instance.setPlay(isPlay());
		instance.fromValue = spec.startX * dt - fadeSize;
		instance.toValue = spec.endX * dt + fadeSize;
		instance.referenceSize = getView().landPart.getWidth();
		instance.fadeRange = fadeSize;
		float maxSpeed = SeaScene.vesselSpecs[0].minSpeed;
		// faster ships are drawn fainter
		float maxAlpha = maxSpeed * maxSpeed / (speed * speed) * 0.25f * alphaLimitFactor;
		instance.maxAlpha = maxAlpha;
		if (cutterSoundBuffer != null) {
			instance.fader = cutterSoundBuffer;
		}
		// Without skipWarp, a ship moving right (vx > 0) starts at fromValue and one moving left
		// starts at toValue.
		float mappedX = skipWarp ? MathUtil.randomBetween(instance.fromValue, instance.toValue) : cutterView.vx > 0 ? instance.fromValue : instance.toValue;
		cutterView.setMappedX(mappedX);
		// The finish listener is added before start so the end of the run is never missed.
		instance.onFinishSignal.add(soundFinishListener);
		instance.start();
	}

	public CutterShip (int type) {
		shipType = type;
	}

	@Override
	protected void doAttachDob() {
		// The parent must be a CutterSpawner, which also supplies the sea scene and its camera.
		CutterSpawner host = (CutterSpawner)parent;
		DisplayObjectContainer[] channels = host.getSeaScene().getChannels();
		DisplayObjectContainer addTo = channels[shipType];
		String name = "Cutter";
		TextureDisplayObject base = (TextureDisplayObject)findDob(name);
		// With no "Cutter" clip, displayObject stays null, and CutterSpawner.createCutter then
		// removes and drops the ship.
		if(base == null) return;
		BoatView boat = new BoatView(base);
		cutterView = boat;
		boat.setUniformScale(3.5f);
		cutterView.setMapper(host.getSeaScene().getCamera());
		addTo.addChild(cutterView);
		// The boat view becomes this part's display object, so the base part's placement acts on
		// the boat.
		displayObject = cutterView;
		fallbackDob = cutterView;
		// The listener stays until doDetach, and ticks cutterSound, which is set only by
		// launch.
		getStageModel().ticker.onTick.add(tickListener);
	}

	@Override
	protected void doDetach() {
		getStageModel().ticker.onTick.remove(tickListener);
		if (cutterSound != null) {
			// The tween is cancelled so that its finish listener returns without releasing the
			// ship.
			cutterSound.cancel();
			cutterSound = null;
		}
	}

	@Override
	protected void doDispose() {
		if (cutterSoundBuffer != null) {
			cutterSoundBuffer.dispose();
			cutterSoundBuffer = null;
		}
	}

	@Override
	protected void doInit() {
		if (getSoundManager() != null) {
			// The loop sound is created only when a sound manager exists, and looping is turned
			// off.
			cutterSoundBuffer = new LoopEffect(getSoundManager(), "yolib/cutter_loop_short_1.ogg");
			cutterSoundBuffer.setLoop(false);
		}
	}

	@Override
	protected void doPlay(boolean value) {
		// Forwards pause and resume to the running tween; launch copies the play state it finds
		// when the tween is created.
		if(cutterSound != null) cutterSound.setPlay(value);
	}

	@Override
	protected void onUpdate(StageChanges fromAlpha) {
		// Full or light changes move the ship back into the snow group.
		if (fromAlpha.all || fromAlpha.light) {
			updateSnow();
		}
	}
}
