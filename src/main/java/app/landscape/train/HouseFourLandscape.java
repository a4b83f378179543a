/*
 * Builds a house with three lit rooms, w1, w2 and w3, and fits the last one, w3, with a door. The
 * door's images, entry point, spread and opening animation are set before it is added to the room.
 * Outside debug mode the constructor also adds an offset layer, and the door field stays null
 * until createRooms runs.
 */
package app.landscape.train;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.room.RoomSet;
import rs.lib.mp.Debug;
import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeBase;

public final class HouseFourLandscape extends RoomLandscape {
	public Door door;

	public HouseFourLandscape(String path, float scale) {
		super(path, scale);
		if (!Debug.enabled) {
			// Same offset layer as the fifth house but with 30 as its first value; nothing is
			// added while debugging.
			LandscapeBase.addOffsetLayer(this, 30.0f, 5.0f, scale);
		}
	}

	@Override
	protected void createRooms() {
		RoomSet houseRoomSet = roomSet;
		RoomFactory factory = houseRoomSet.getRoomFactory();
		factory.createRoomWithLight("w1");
		factory.createRoomWithLight("w2");
		Room room = factory.createRoomWithLight("w3");
		Door door = new Door(room);
		this.door = door;
		door.dayName = "door_open-02";
		door.nightName = "door_close-02";
		// Scaled like the other houses: at a view scale of 0.5 the entry point is (410, 577).
		door.setEnterScreenPoint(new Point(820.0f * getViewScale(), 1154.0f * getViewScale()));
		door.spread = 8;
		door.getMainDoorAnim().setMaxAngle(120.0f);
		door.getMainDoorAnim().setMode(1);
		room.addComponent(door);
	}

	public final Door getDoor() {
		return this.door;
	}
}
