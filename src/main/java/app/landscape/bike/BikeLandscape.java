/*
 * Mounts a bike display tree onto a creature's "Bike" armature and tints its lamp and optional
 * head light from the stage light. After construction, setUp must run once to reparent the
 * displays, register the light and stage-removal listeners and attach the click handler. Each
 * click passes a new speed to moveBike, which sets the animation time scale and the angle that
 * BikeRideScript adds to its "shatun" display on each tick. Leaving the stage undoes the
 * registrations.
 */
package app.landscape.bike;

import app.core.time.LightModel;
import app.core.time.StageChanges;
import app.creature2.BoyCreature;
import app.creature2.ManAccessories;
import app.creature2.ManCreature;

import app.render.gl.AppMotionEvent;
import rs.lib.mp.event.DataEvent;

import rs.lib.gl.armature.ArmatureContainer;
import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.StringUtil;

import yo.lib.gl.stage.landscape.LandscapeView;

public class BikeLandscape {
	private SpriteTree rig;

	private DisplayObjectContainer root;
	private LandscapeView landscape;
	private ManCreature bike;
	private DisplayObject headLight;
	/**
	 * Runs when the creature leaves the stage: detaches the clicks and removes itself and the
	 * light listener.
	 */
	private EventListener walkListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			tickers.detach();
			bike.getStageRemovedSignal().remove(walkListener);
			if (landscape != null) {
				landscape.getStageModel().changeEvents.remove(lightListener);
			}
		}
	};

	/**
	 * Recolours only when the change covers everything, the air or the light.
	 */
	private EventListener<Event> lightListener = (event) -> {
		StageChanges changes = (StageChanges)((DataEvent)event).data;
		if (changes.all || changes.air || changes.light) {
			updateLights();
		}
	};

	private ClickHandler.Listener pedalListener = new ClickHandler.Listener() {
		@Override
		public void onClick(AppMotionEvent event) {
			// Two clicks halve the current speed and the third multiplies it by four, so a speed
			// of 10 goes 5, 2.5, then back to 10.
			float value = 0;
			if (frameCount % 3 == 0) {
				value = bike.getSpeed() / 2;
			}
			if (frameCount % 3 == 1) {
				value = bike.getSpeed() / 2;
			}
			if (frameCount % 3 == 2) {
				value = bike.getSpeed() * 4;
			}

			moveBike(value);
			frameCount++;
		}
	};

	public float speedScale = 1;
	public float angle = 1;
	private DisplayObject lampBone;
	private Point lampOffset = new Point();
	private int frameCount = 0;
	private ClickHandler tickers = new ClickHandler();

	public BikeLandscape(SpriteTree rig, LandscapeView landscape, ManCreature bike, DisplayObjectContainer root) {
		this.rig = rig;
		this.landscape = landscape;
		this.bike = bike;
		this.root = root;

		lampBone = root.findDob("lamp");
		tickers.enabled = false;
	}

	public void setUp() {
		if (bike instanceof BoyCreature) {
			speedScale = 0.95F;
			root.setScaleX(0.7214391f);
			root.setScaleY(0.7214391f);
		}
		ArmatureContainer accessories = (ManAccessories) bike.getBody();
		accessories.selectArmature("Bike");
		accessories.setAnimationName("default");
		root.setX(0);
		root.setY(0);
		DisplayObject b = (DisplayObject)accessories.getArmature().findBone("LegRight").getDisplay();
		DisplayObjectContainer pedals = accessories.getArmature().getDisplay();
		// Inserting right after the right leg's display puts the bike just after that leg in the
		// armature's child order.
		pedals.addChildAt(root, pedals.getChildren().indexOf(b) + 1);

		DisplayObject lamp = root.findDob("lamp");
		lampOffset.setX(lamp.getX());
		lampOffset.setY(lamp.getY());
		// The lamp position is converted from the bike root's space to the creature's space before
		// reparenting, so it keeps its place; lampOffset serves as the scratch point.
		Point point = root.localToGlobal(lampOffset, lampOffset);
		point = bike.globalToLocal(point, point);
		lamp.setX(point.getX());
		lamp.setY(point.getY());
		bike.addChild(lamp);

		if (landscape != null) {
			// The head light sits at a fixed offset from the bike root, scaled by alpha5 like the
			// light itself.
			lampOffset.setX(-47.5F * bike.alpha5);
			lampOffset.setY(-82 * bike.alpha5);
			point = root.localToGlobal(lampOffset, lampOffset);
			point = bike.globalToLocal(point, point);
			DisplayObject light = rig.createDob("HeadLight");
			light.setScaleX(bike.alpha5);
			light.setScaleY(bike.alpha5);
			light.setX(point.getX());
			light.setY(point.getY());
			light.name = "head_light";
			light.setAlpha(0.7F);
			bike.addChild(light);
			headLight = light;
		}

		updateLights();

		bike.pathParts = new String[2];
		for (int i = 0; i < 2; i++) {
			bike.pathParts[i] = ("bike_bell-" + StringUtil.INSTANCE.fromInt(i + 1));
		}

		if (landscape != null) {
			landscape.getStageModel().changeEvents.add(lightListener);
		}
		bike.getStageRemovedSignal().add(walkListener);

		tickers.attach(bike, pedalListener);
	}

	public DisplayObjectContainer getRoot() {
		return root;
	}

	protected void updateLights() {
		if (landscape == null) {
			return;
		}

		float shadowWidth = bike.getPosition() / landscape.getZoom();
		LightModel lightModel = landscape.getStageModel().light;
		if (headLight != null) {
			headLight.setVisible3(lightModel.isDark());
			float[] matrix = headLight.getColorTransform();
			landscape.getStageModel().fillColorForType(matrix, shadowWidth, "light");
			headLight.applyColorTransform();
		}
		float[] matrix = lampBone.getColorTransform();
		// The lamp takes the light tint after dark and the ground tint otherwise, while the head
		// light shows only when dark.
		landscape.getStageModel().fillColorForType(matrix, shadowWidth, lightModel.isDark() ? "light" : "ground");
		lampBone.applyColorTransform();
	}

	public void moveBike(float speed) {
		bike.setSpeed(speed);

		// Undoes the creature's scale: scaleX 0.5 and alpha5 1 give 2, so speed 5 yields a time
		// scale of 5 * 3.81 * 2 = 38.1.
		float scale = 1 / bike.getScaleX() / bike.alpha5;

		bike.getBody().getArmature().getAnimation().setTimeScale(speed * 3.81f * scale);

		// rotation step in degrees, stored in radians
		double degrees = -speed * 1 * scale / root.getBounds().getHeight() * speedScale;
		// The sign flips, so positive speed gives a negative angle: speed 5, scale 2, bounds
		// height 100 and speedScale 1 give -0.1 degrees, about -0.00175 radians per unit of tick
		// delta.
		angle = (float)(degrees * Math.PI / 180);

		bike.updateDensity();
	}
}
