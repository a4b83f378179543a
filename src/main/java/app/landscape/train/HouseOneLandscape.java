/*
 * Builds a house with snow rooms w1 and w2 and a lit room w3 that carries a door. The door's
 * images, entry point, spread and animation are set before it is attached. Unlike the fourth and
 * fifth houses, no offset layer is added in the constructor.
 */
package app.landscape.train;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.room.RoomSet;
import rs.lib.mp.pixi.Point;

public final class HouseOneLandscape extends RoomLandscape {
	public Door door;

	public HouseOneLandscape(String path, float scale) {
		super(path, scale);
	}

	@Override
	protected void createRooms() {
		RoomSet houseRoomSet = roomSet;
		RoomFactory factory = houseRoomSet.getRoomFactory();
		factory.createRoomWithSnow("w1");
		factory.createRoomWithSnow("w2");
		Room room = factory.createRoomWithLight("w3");
		Door door = new Door(room);
		this.door = door;
		door.dayName = "door_open-02";
		door.nightName = "door_close-02";
		// At a view scale of 0.5 this entry point is (51, 576).
		door.setEnterScreenPoint(new Point(102.0f * getViewScale(), 1152.0f * getViewScale()));
		door.spread = 8;
		door.getMainDoorAnim().setMaxAngle(120.0f);
		door.getMainDoorAnim().setMode(2);
		room.addComponent(door);
	}

	public final Door getDoor() {
		return this.door;
	}
}
