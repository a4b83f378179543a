/*
 * Shop building with one lit room, a garland and a door whose screen point is scaled to the view.
 * Its ladybug slowly rotates on each stage tick. On one notable date the ladybug is hidden and a
 * heart symbol is shown near it instead. That date is re-checked on attach and on every stage
 * update. The heart's display object is added to the container while shown and removed on detach.
 */
package app.cafe;

import p.c.h.c.light.LightController;
import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import app.core.time.StageChanges;
import lib.core.FloatRange;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class ShopBuilding extends RoomLandscape {
	/**
	 * The ranges the room's wake and sleep times are picked from: 8 to 8.1 and 21 to 22.
	 */
	private static FloatRange minTouchSize = new FloatRange(08f, 8.1f);
	private static FloatRange maxTouchSize = new FloatRange(21f, 22f);

	public Door door;
	private LightController heartSymbol;
	private DisplayObject ladybugNode;
	/**
	 * Ticker delta is divided by 1000, so the ladybug turns π/360, about half a degree, per 1000
	 * units of delta.
	 */
	private float ladybugSpeed = (float) (Math.PI / 360d);

	private EventListener<Event> ticker = new EventListener<Event>() {
		@Override
		public void onEvent(Event e) {
			float dt = ShopBuilding.this.stageModel.ticker.delta / 1000f;
			float delta = ShopBuilding.this.ladybugSpeed * dt;
			ShopBuilding.this.ladybugNode.setRotation(ShopBuilding.this.ladybugNode.getRotation() + delta);
		}
	};


	public ShopBuilding(String name, float widthMeters) {
		super(name, widthMeters);
		HorseLightPart part;
		// The garland is added in the constructor, so it is already a child when the building
		// attaches.
		part = new HorseLightPart("garland");
		part.transformDeltaX(245);
		part.lightColor = 2000;
		part.lightOffsetX = 0.1f;
		part.lightOffsetY = 0.5f;
		part.setLightMode(1);
		addChild(part);
	}
	
	@Override
	protected void onApplyLight (float[] colorTransform, float[] lightBuffer, boolean night) {
		// The ladybug gets the same lighting as the building's other lit nodes.
		this.applyLight(this.ladybugNode, colorTransform, lightBuffer, night);
	}

	@Override
	protected void createRooms () {
		// The room set is cleared first, so repeated calls never stack duplicate rooms.
		this.roomSet.clear();
		Room room = new Room(this.roomSet, 2);
		room.timeWake = RandomUtil.pick(minTouchSize);
		room.timeSleep = RandomUtil.pick(maxTouchSize);
		room.addComponent(new WindowLightDefault(room, "w1"));
		room.addComponent(new WindowLightDefault(room, "w2"));
		Door door = new Door(room);
		this.door = door;
		door.dayName = "door_open-01";
		door.nightName = "door_close-01";
		// The door's enter point is (496, 1119) at view scale 1 and scales linearly with the view.
		door.enterScreenPoint = new Point(496 * this.getViewScale(), 1119 * this.getViewScale());
		door.getMainDoorAnim().setMaxAngle(120.0f);
		door.getMainDoorAnim().setMode(1);
		room.addComponent(door);
	}

	private void onCreate () {
		// Runs on attach and on every update, so the heart and the ladybug swap whenever the
		// notable-date check changes.
		boolean value = this.stageModel.getDay().isNotableDate(2);
		this.setHeartVisible(value);
		this.ladybugNode.setVisible3(!value);
	}


	private void setHeartVisible (boolean isVisible) {
		// The heart counts as shown only when the controller exists and has an atlas. A request
		// for the state it is already in returns at once.
		boolean visible = this.heartSymbol != null && this.heartSymbol.atlas != null;
		if (visible == isVisible) return;

		if (!isVisible) {
			if (this.heartSymbol == null) return;
			if (this.heartSymbol.atlas == null) return;
			DisplayObjectContainer pivot = this.getContainer();
			pivot.removeChild(this.heartSymbol.atlas);

			this.heartSymbol.detach();
			return;
		}

		// The light controller is created lazily on the first show and reused after that.
		if (this.heartSymbol == null) this.heartSymbol = new LightController(this.stageModel, this.widthMeters);
		DisplayObjectContainer node = (DisplayObjectContainer)this.findDob("ValentineHeartSymbol");

		this.heartSymbol.attach(node);
		// The heart sits 2 units right of and 8 units below the ladybug, scaled by the view, at
		// three-quarter size.
		this.heartSymbol.atlas.setX(this.ladybugNode.getX() + 2 * this.getViewScale());
		this.heartSymbol.atlas.setY(this.ladybugNode.getY() + 8 * this.getViewScale());
		this.heartSymbol.atlas.setScaleX(0.75f);
		this.heartSymbol.atlas.setScaleY(0.75f);

		this.getContainer().addChild(this.heartSymbol.atlas);
	}
	
	@Override
	protected void doAttach () {
		// Found before super.doAttach, because onApplyLight uses it during the base setup.
		this.ladybugNode = this.getContainer().findDob("ladybug");
		super.doAttach();
		
		this.stageModel.ticker.onTick.add(this.ticker);
		this.onCreate();
	}

	@Override
	protected void doDetach() {
		// Stops the ladybug tick and removes the heart before the base class detaches.
		this.stageModel.ticker.onTick.remove(this.ticker);

		this.setHeartVisible(false);

		super.doDetach();
	}

	@Override
	protected void onUpdate (StageChanges delta) {
		super.onUpdate(delta);
		this.onCreate();
	}
}
