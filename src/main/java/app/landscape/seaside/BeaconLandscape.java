/*
 * Shows a beacon light on the "beacon_mc" landscape part, but only while the stage light is dark.
 * On attach and on light changes, updateBeacon first creates or disposes the BeaconSprite so that
 * it matches the darkness. It then grounds the body clip and recolours the sprite. The sprite goes
 * into the parent container of this part's display object, not inside it, so doRelocate has to
 * move it again. A ticker listener, added in doAttach and removed in doDetach, advances the beam
 * with the stage time on each tick, and doDetach also disposes the sprite.
 */
package app.landscape.seaside;

import app.beacon.BeaconSprite;
import app.core.time.StageChanges;

import engine.core.Log2;
import app.render.gl.TextureDisplayObject;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.stage.landscape.LandscapePart;

public class BeaconLandscape extends LandscapePart {

	/**
	 * Null whenever no beacon is shown, so every user checks it before touching the sprite.
	 */
	private BeaconSprite beaconLight;

	public BeaconLandscape () {
		super("beacon_mc");
	}

	/**
	 * Builds the sprite from this part's "BeaconLight_Lamp" and "BeaconLight_Ray" clips and adds
	 * it to the parent of displayObject, so displayObject must already have a parent.
	 */
	private BeaconSprite createBeacon () {
		DisplayObjectContainer addTo = displayObject.parent;
		TextureDisplayObject lamp = (TextureDisplayObject)findDob("BeaconLight_Lamp");
		TextureDisplayObject ray = (TextureDisplayObject)findDob("BeaconLight_Ray");
		ray.setCachedFrame(1);
		BeaconSprite effect = new BeaconSprite(lamp, ray);
		addTo.addChild(effect);
		effect.setRayScale(getViewScale());
		// The ray is 450 units long, scaled by the view scale, so 900 at a scale of 2.
		effect.setRayLength(450 * getViewScale());
		// setFixedAngle only affects beacons created after the call, because the angle is read
		// only here.
		float da = fixedAngle;
		// no fixed angle given, start at a random one
		if(Float.isNaN(da)) da = (float)(Math.random() * 360);
		effect.setBeamAngle(da);
		effect.setScaleX(0.4f);
		effect.setScaleY(0.4f);
		return effect;
	}

	private void updateLightPosition () {
		DisplayObject effect = beaconLight;
		if(effect == null) return;
		// The offset of (3, 5) is scaled by the view scale, so at a scale of 2 a body at (100,
		// 200) puts the light at (106, 210).
		float dx = 3;
		float dy = 5;
		effect.setX(displayObject.getX() + getViewScale() * dx);
		effect.setY(displayObject.getY() + getViewScale() * dy);
	}

	private void updateBeacon () {
		// Visibility runs first so that a sprite created at nightfall is recoloured in the same
		// update.
		updateBeaconVisibility();
		updateBeaconParts();
	}

	private void updateBeaconParts () {
		// The body clip is grounded on every update, even during the day when there is no sprite.
		addToGround(getContainer().findDob("body_mc"), SeaScene.STEEP_DISTANCES[2]);
		BeaconSprite effect = beaconLight;
		if (effect == null) return;
		float[] matrix = effect.matrix2;
		// The light colour is written into the sprite's matrix2, and redraw then applies it.
		getStageModel().fillColorForType(matrix, SeaScene.STEEP_DISTANCES[0], "light");
		effect.redraw();
	}

	private void updateBeaconVisibility () {
		boolean isNight = getStageModel().light.isDark();
		BeaconSprite effect = beaconLight;
		boolean beaconExists = effect != null;
		// Equal values mean the state is already right (night with a sprite, or day without one),
		// so nothing changes.
		if(beaconExists == isNight) return;
		if (!isNight) {
			effect.dispose();
			beaconLight = null;
			return;
		}
		// Night without a sprite: create one and place it next to the body at once.
		beaconLight = createBeacon();
		updateLightPosition();
	}

	private EventListener lightListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			if(getStageModel() == null) {
				Log2.error("stageModel is null");
			}
			long t = getStageModel().ticker.getTime();

			if(beaconLight != null) beaconLight.advance(t);
		}
	};
	/**
	 * NaN means no fixed angle was set.
	 */
	private float fixedAngle = Float.NaN;

	/**
	 * The play state is ignored, and the beam keeps advancing on every ticker tick.
	 */
	@Override
	public void setPlay (boolean play) {
	}

	public void setFixedAngle (float value) {
		fixedAngle = value;
	}

	@Override
	protected void doAttach() {
		updateBeacon();
		// The tick listener is added after the beacon state is set, and doDetach removes
		// it.
		getStageModel().ticker.onTick.add(lightListener);
	}

	@Override
	protected void doDetach() {
		getStageModel().ticker.onTick.remove(lightListener);
		DisplayObjectContainer effect = beaconLight;
		if(effect != null) {
			effect.dispose();
			beaconLight = null;
		}
	}

	@Override
	protected void doRelocate() {
		super.doRelocate();
		updateLightPosition();
	}

	@Override
	protected void onUpdate(StageChanges delta) {
		// Only full or light changes can switch the beacon or change its colour.
		if (delta.all || delta.light) {
			updateBeacon();
		}
	}
}
