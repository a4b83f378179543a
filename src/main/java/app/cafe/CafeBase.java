/*
 * Builds the cafe facade as a room landscape with a garland light and one room that holds two
 * window lights and the entrance door. The constructor adds the garland. The createRooms override
 * fills the room set and stores the door in the public field, so route code can read its enter
 * point.
 */
package app.cafe;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;

import lib.core.FloatRange;

import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class CafeBase extends RoomLandscape
{
	/**
	 * This range is passed to RandomUtil.inRange to set the room's timeWake.
	 */
	private static FloatRange SIZE = new FloatRange(6.75f, 7.1666665f);

	/**
	 * This range, from 0 to 0.5, is passed to RandomUtil.inRange to set timeSleep.
	 */
	private static FloatRange OFFSET = new FloatRange(0, 0.5f);

	public Door door;

	public CafeBase(String id, float left){
		super(id, left);

		HorseLightPart lightPart = new HorseLightPart("garland");
		lightPart.transformDeltaX(245);

		lightPart.lightColor = 2000;
		lightPart.lightOffsetX = 0.1f;
		lightPart.lightOffsetY = 0.5f;
		lightPart.setLightMode(1);
		this.addChild(lightPart);
	}


	@Override
	protected void createRooms(){
		Room room;

		room = new Room(roomSet, 2);
		room.timeWake = RandomUtil.inRange(SIZE);
		room.timeSleep = RandomUtil.inRange(OFFSET);

		room.addComponent(new WindowLightDefault(room, "w1"));
		room.addComponent(new WindowLightDefault(room, "w2"));

		door = new Door(room);
		door.dayName = "door_open-01";
		door.nightName = "door_close-03";

		// The enter point is in unscaled pixels multiplied by getViewScale(). Visitor routes aim here.
		door.enterScreenPoint = new Point(683*getViewScale(),1119*getViewScale());
		// The speed and mode here match the door setup used by every shop section.
		door.getMainDoorAnim().setSpeed(120f);
		door.getMainDoorAnim().setMode(2);

		room.addComponent(door);
	}
}
