/*
 * Shows one plane symbol from the planes scene's sprite tree and runs the motion script attached
 * to it. doAttachDob builds a tweened sprite and adds it to the scene's container, reached as
 * parent.parent. The ticker listener then advances the sprite and the current tween each frame and
 * blinks the top light. updateLights shows or hides and recolours the light sub-objects by whether
 * the stage is dark. It runs on attach, on sprite state changes and on light or full stage
 * updates. attachTween cancels any earlier tween, and detach cancels the current one.
 */
package app.landscape.planes;

import rs.lib.mp.Debug;

import app.core.time.StageChanges;
import engine.core.Log2;
import app.render.gl.DisplayUtil;
import rs.lib.mp.color.VectorUtils;
import app.render.gl.TextureDisplayObject;
import lib.core.script.Script;
import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.sprite.SpriteTree;
import kit.core.color.ColorUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.ObjectUtil;
import yo.lib.gl.stage.landscape.LandscapePart;

public class PlanePart extends LandscapePart {

	private TweenedDisplayObject sprite;
	private Script tween;
	private String symbolId;

	private EventListener refreshListener = e -> updateLights();

	private EventListener tickListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			long elapsed = stageModel.ticker.delta;

			// The top light is visible for the first 50 ms of every 1000 ms of scaled time.
			if (!Debug.debugMode) {
				// Blink the top light
				DisplayObjectContainer mc = (DisplayObjectContainer)sprite.getTarget();
				mc.findDob("topLight_mc").setVisible3((double)System.currentTimeMillis() / Debug.timeScale % 1000.0 < 50);
			}
			sprite.advance(elapsed);
			// The sprite is advanced before the tween, so the tween sees this frame's sprite
			// state.
			if (tween != null) tween.tick(elapsed);
		}
	};

	public PlanePart (String symbolId) {
		this.symbolId = symbolId;
	}

	private void updateLights () {
		if (sprite == null) return;
		DisplayObjectContainer mc = (DisplayObjectContainer)sprite.getTarget();
		DisplayObject body = mc.findDob("body_mc");
		DisplayObject topLight = mc.findDob("topLight_mc");
		DisplayObject tailSpot = mc.findDob("tailSpot_mc");
		DisplayObject cabinLight = mc.findDob("cabinLight_mc");
		DisplayObject wingLight = mc.findDob("closeWingLight_mc");

		boolean lightsOn = stageModel.light.isDark();

		addToGround(body, 200);

		float[] pm = VectorUtils.newBuffer();
		// pm holds the light-type colour matrix for 200; it goes to the top light as is and is
		// combined into the wing light colour.
		stageModel.fillColorForType(pm, 200, "light");

		if (topLight != null) {
			topLight.setVisible3(lightsOn);
			if (lightsOn) {
				DisplayUtil.propagateMatrix(topLight, pm);
			}
		}

		if (tailSpot != null) {
			tailSpot.setVisible3(lightsOn);
			// The tail spot's light and mask children are hidden whatever the lighting, and both
			// are assumed to exist.
			DisplayObject light = ((DisplayObjectContainer)tailSpot).findDob("light_mc");
			DisplayObject mask = ((DisplayObjectContainer)tailSpot).findDob("mask_mc");
			light.setVisible3(false);
			mask.setVisible3(false);
		}

		if (cabinLight != null) {
			cabinLight.setVisible3(lightsOn);
			if (lightsOn) addToLayer(cabinLight, 200, "light");
		}
		// Unlike the other lights, wingLight has no null check, so every plane symbol must contain
		// closeWingLight_mc.
		wingLight.setVisible3(lightsOn);
		// The wing light is red on a flipped sprite and green otherwise, tinted first and then
		// combined with pm.
		int color = getSprite().isFlipped() ? 0xff0000 : 0x00ff00;
		float[] matrix = VectorUtils.newBuffer();
		ColorUtil.setColor(matrix, color);
		ColorUtil.combine(matrix, pm);
		DisplayUtil.propagateMatrix(wingLight, matrix);
	}

	public TweenedDisplayObject getSprite () {
		return sprite;
	}

	public PlanesScene getPlaneLandscape () {
		// Requires this part's grandparent to be a PlanesScene; the cast fails otherwise.
		return (PlanesScene)parent.parent;
	}

	public boolean isBoing () {
		// ObjectUtil.equal is used so a null symbolId simply yields false.
		return ObjectUtil.equal(symbolId, "Boing1");
	}

	public void attachTween (Script tween) {
		if (this.tween != null) this.tween.cancel();

		this.tween = tween;
		// The new tween takes on this part's play state before it starts.
		tween.setPlay(isPlay());
		tween.start();
	}

	@Override
	protected void doAttach () {
		stageModel.ticker.onTick.add(tickListener);
	}

	@Override
	protected void doAttachDob () {
		PlanesScene planes = (PlanesScene)parent.parent;
		SpriteTree spriteTree = planes.getPlaneAtlas();
		if (spriteTree == null) {
			// The sprite tree must be loaded before a plane is attached.
			throw new RuntimeException("PlanePart exists while planes sprite-tree is not loaded yet");
		}
		DisplayObject dob = spriteTree.createDob(symbolId);
		if (dob == null) {
			// On a missing symbol sprite stays null, and updateLights then returns early.
			Log2.warn("PlanePart.doAttachDob() failed to create dob, symbolId=" + symbolId);
			return;
		}

		sprite = new TweenedDisplayObject(dob);
		sprite.userData = this;

		DisplayObjectContainer dobContainer = (DisplayObjectContainer)dob;
		DisplayObject topLight = dobContainer.findDob("topLight_mc");
		// Inverts the top light's current visibility right after creation.
		topLight.setVisible3(!topLight.isVisible());
		TextureDisplayObject body = (TextureDisplayObject)dobContainer.findDob("body_mc");
		sprite.setMeasuredWidth(body.getScaledWidth());
		planes.getContainer().addChild(sprite);
		sprite.getStateChangedSignal().add(refreshListener);
		updateLights();
	}

	@Override
	protected void doDetach () {
		stageModel.ticker.onTick.remove(tickListener);
		if (tween != null) {
			tween.cancel();
			tween = null;
		}
	}

	@Override
	protected void doDispose () {
		// The sprite lives in the scene's container, not in this part, so disposing must remove it
		// from there.
		if (sprite != null && sprite.parent != null) sprite.parent.removeChild(sprite);
	}

	@Override
	protected void doPlay (boolean flag) {
		if (tween != null) tween.setPlay(flag);
	}

	@Override
	protected void onUpdate (StageChanges changes) {
		if (changes.all || changes.light) updateLights();
	}

}
