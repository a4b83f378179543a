/*
 * Builds a house with four rooms from the room set's factory: lit rooms w1, w2 and w3, and a snow
 * room w4. Room w2 gets a door before w3 and w4 are made. The door's images, entry point, spread
 * and opening animation are all set before it is added to the room, and the door field stays null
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

public final class HouseFiveLandscape extends RoomLandscape {
	public Door door;

	public HouseFiveLandscape(String path, float scale) {
		super(path, scale);
		if (!Debug.enabled) {
			// Skipped while debugging is enabled; otherwise an offset layer is added using the
			// same scale the base landscape received.
			LandscapeBase.addOffsetLayer(this, 100.0f, 5.0f, scale);
		}
	}

	@Override
	protected void createRooms() {
		RoomSet houseRoomSet = roomSet;
		RoomFactory factory = houseRoomSet.getRoomFactory();
		factory.createRoomWithLight("w1");
		Room room = factory.createRoomWithLight("w2");
		Door door = new Door(room);
		this.door = door;
		door.dayName = "door_open-01";
		door.nightName = "door_close-01";
		// The entry point is written at full view scale and multiplied by getViewScale, so at a
		// view scale of 0.5 it becomes (482.5, 566).
		door.setEnterScreenPoint(new Point(965.0f * getViewScale(), 1132.0f * getViewScale()));
		door.spread = 8;
		door.getMainDoorAnim().setMaxAngle(120.0f);
		door.getMainDoorAnim().setMode(2);
		room.addComponent(door);
		factory.createRoomWithLight("w3");
		factory.createRoomWithSnow("w4");
	}

	public final Door getDoor() {
		return this.door;
	}
}
