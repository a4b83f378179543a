/*
 * Moves one yacht across its channel with a ScrubTween that the stage ticker advances. Its speed
 * and direction come from the manager's wind value, so yachts drift with the wind. startYacht
 * places it either at a random point in the channel or on the bound it moves away from. When the
 * tween finishes without being cancelled, the manager disposes it and may replace it. Weather
 * changes update both speed and snow; light changes update snow only.
 */
package app.landscape.seaside;

import app.core.time.StageChanges;
import rs.lib.mp.pixi.DisplayObject;

import rs.lib.gl.actor.ScrubTween;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapePart;

public class YachtPart extends LandscapePart {
	
	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			long weatherDt = getStageModel().ticker.delta;
			animation.tick(weatherDt);
		}
	};
	private BoatView yacht;
	private ScrubTween animation;
	private EventListener<Event> finishListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			// A cancellation from doDetach must not be reported as a finished crossing.
			if (animation.isCancelled()) return;
			((YachtManager)parent).onYachtFinish(YachtPart.this);
		}
	};
	private int variantIndex;

	public YachtPart(int variantIndex_) {
		variantIndex = variantIndex_;
	}

	private void refreshYacht () {
		updateSpeed();
		addSnow();
	}

	private void addSnow () {
		addToLayer(displayObject, yacht.getPosition(), "snow");
	}

	private void updateSpeed () {
		float scaleFactor = getViewScale();
		yacht.vx = ((YachtManager)parent).getWindSpeed() * scaleFactor;
	}

	public void resetSailing() {
		startYacht(false);
	}

	public void startYacht(boolean isScattered) {
		float scaleFactor = getViewScale();
		VesselSpec props = SeaScene.vesselSpecs[variantIndex];
		float scrubLengthMeters = RandomUtil.range(props.minScrubLength, props.maxScrubLength);
		yacht.setPosition(scrubLengthMeters);
		yacht.resetLayout();

		updateSpeed();
		addSnow();

		float tx;
		// Scattered placement fills the channel at once after a rebuild. Otherwise the yacht
		// starts exactly on the bound it moves away from, without the half-width offset motor
		// vessels use.
		if (isScattered) {
			tx = RandomUtil.range(props.minX, props.maxX);
		}
		else if (yacht.vx > 0) {
			tx = props.minX;
		}
		else {
			tx = props.maxX;
		}
		yacht.setX(tx * scaleFactor);
		yacht.setY(SeaScene.vesselOffsetY * scaleFactor);
		animation = new ScrubTween(yacht);
		animation.fromValue = props.minX * scaleFactor;
		animation.toValue = props.maxX * scaleFactor;
		animation.onFinishSignal.add(finishListener);
		animation.setPlay(getLandscape().isPlaying());
		animation.start();
	}

	@Override
	protected void doAttachDob() {
		YachtManager scene = (YachtManager)parent;
		DisplayObjectContainer vessels = scene.getSeaScene().getChannels()[variantIndex];
		DisplayObject boat = (DisplayObject)findDob("Yaht");
		// Without the symbol no view is set, and the manager drops this part.
		if (boat == null) return;
		vessels.addChild(yacht = new BoatView(boat));
		float scaleFactor = getViewScale();
		
		// This works out to twice the view scale.
		yacht.setUniformScale(4 *scaleFactor / 2);
		yacht.setMapper(scene.getSeaScene().getCamera());
		
		displayObject = contentContainer = yacht;
		// The tick listener is added only once a view exists, and removed in doDetach.
		getStageModel().ticker.onTick.add(tickListener);
	}

	@Override
	protected void doDetach() {
		getStageModel().ticker.onTick.remove(tickListener);
		if (animation != null) {
			animation.cancel();
			animation = null;
		}
	}

	@Override
	protected void doPlay(boolean b) {
		if (animation != null) {
			animation.setPlay(b);
		}
	}

	@Override
	protected void onUpdate(StageChanges ctx) {
		// Weather may change the wind and so the speed, so both speed and snow are refreshed; a
		// light-only change needs only the snow layer.
		if (ctx.all || ctx.weather) {
			refreshYacht();
			return;
		}
		if (ctx.light) {
			addSnow();
			return;
		}
	}
}
