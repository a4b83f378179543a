/*
 * Builds a house with a snow room w1 and a lit room w2 that carries a door. The door's images,
 * entry point, spread and animation are set before it is added to the room. Its door opens to a
 * larger maximum angle than the other houses' doors.
 */
package app.landscape.train;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.room.RoomSet;
import rs.lib.mp.pixi.Point;

public final class HouseTwoLandscape extends RoomLandscape {
	public Door door;

	public HouseTwoLandscape(String path, float scale) {
		super(path, scale);
	}

	@Override
	protected void createRooms() {
		RoomSet houseRoomSet = roomSet;
		RoomFactory factory = houseRoomSet.getRoomFactory();
		factory.createRoomWithSnow("w1");
		Room room = factory.createRoomWithLight("w2");
		Door door = new Door(room);
		this.door = door;
		door.dayName = "door_open-01";
		door.nightName = "door_close-01";
		// At a view scale of 0.5 this entry point is (118, 578).
		door.setEnterScreenPoint(new Point(236.0f * getViewScale(), 1156.0f * getViewScale()));
		door.spread = 8;
		door.getMainDoorAnim().setMaxAngle(180.0f);
		door.getMainDoorAnim().setMode(1);
		room.addComponent(door);
	}

	public final Door getDoor() {
		return this.door;
	}
}
