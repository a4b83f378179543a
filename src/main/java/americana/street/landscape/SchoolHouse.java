/*
 * A school building with a garland light, ten lit window rooms (three with an extra light), one
 * room made with createRoom and a room with two animated doors. The initRoomLight override sets
 * each room's wake and sleep hours from the weekend check and from random draws.
 */
package americana.street.landscape;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.room.RoomLight;
import app.landscape.decor.WindowLightDefault;
import lib.core.FloatRange;
import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class SchoolHouse extends RoomLandscape {
	/**
	 * Hours of the day: lights come on between 8:00 and about 8:06, and go off between 15:00 and
	 * 17:00.
	 */
	private static FloatRange morningTimeRange = new FloatRange(8f, 8.1f);
	private static FloatRange eveningTimeRange = new FloatRange(15f, 17f);

	public SchoolHouse(String name, float mipmap) {
		super(name, mipmap);
		HorseLightPart light = new HorseLightPart("garland");
		light.transformDeltaX(310f);
		light.setLightMode(2);
		light.lightColor = 5000;
		light.setIntensity(0.6f);
		addChild(light);
	}

	private Room addWindow(String windowId) {
		RoomFactory f = this.roomSet.getRoomFactory();
		Room roomObj = f.createRoomWithLight(windowId);
		// Every room made by this helper gets the same chance setting, so all ten windows share
		// it.
		roomObj.light.setChance(0.9f, 1500000L);
		return roomObj;
	}

	@Override
	protected void createRooms() {
		RoomFactory f = this.roomSet.getRoomFactory();
		Room w1 = addWindow("w1");
		w1.addComponent(new WindowLightDefault(w1, "w2"));
		addWindow("w3");
		addWindow("w4");
		addWindow("w5");
		addWindow("w6");
		addWindow("w7");
		Room w8 = addWindow("w8");
		f.createLightPart(w8, "w9");
		Room w10 = addWindow("w10");
		w10.addComponent(new WindowLightDefault(w10, "w11"));
		addWindow("w12");
		addWindow("w13");
		f.createRoom("w14");
		// One room holds both doors. The two doors differ in name, sprite names, entry point and
		// animation mode.
		Room right = new Room(this.roomSet, 1);
		Door door1 = new Door(right, "door1");
		door1.dayName = "door_open-01";
		door1.nightName = "door_close-03";
		door1.enterScreenPoint = new Point(getViewScale() * 798, getViewScale() * 1040);
		door1.spread = 4;
		door1.getMainDoorAnim().setMaxAngle(120f);
		door1.getMainDoorAnim().setMode(1);
		right.addComponent(door1);
		Door door2 = new Door(right, "door2");
		door2.dayName = "door_open-02";
		door2.nightName = "door_close-02";
		door2.enterScreenPoint = new Point(getViewScale() * 834, getViewScale() * 1040);
		door2.spread = 4;
		door2.getMainDoorAnim().setMaxAngle(120f);
		door2.getMainDoorAnim().setMode(2);
		right.addComponent(door2);
	}

	@Override
	protected void initRoomLight(Room room) {
		boolean z = false;
		RoomLight roomLight = room.light;
		// the school stays dark on weekends
		if (getStageModel().moment.isWeekend()) {
			roomLight.timeWake = Float.NaN;
			roomLight.timeSleep = Float.NaN;
			roomLight.ignoreTime = false;
			return;
		}
		// The modulo keeps hours within a day; for these ranges it changes nothing, e.g. 16.4 % 24
		// is 16.4.
		roomLight.timeWake = RandomUtil.nextInRange(morningTimeRange) % 24;
		roomLight.timeSleep = RandomUtil.nextInRange(eveningTimeRange) % 24;
		// About one call in twenty sets ignoreTime, letting that room's light disregard the wake
		// and sleep times.
		if (Math.random() < 0.05000000074505806d) {
			z = true;
		}
		roomLight.ignoreTime = z;
	}
}
