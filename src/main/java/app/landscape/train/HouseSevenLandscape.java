/*
 * Builds a doorless house with two snow rooms, w1 and w2, from the room set's factory. The
 * constructor only passes its path and scale to the base class.
 */
package app.landscape.train;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.room.RoomSet;

public final class HouseSevenLandscape extends RoomLandscape {
	public HouseSevenLandscape(String path, float scale) {
		super(path, scale);
	}

	@Override
	protected void createRooms() {
		RoomSet houseRoomSet = roomSet;
		RoomFactory factory = houseRoomSet.getRoomFactory();
		factory.createRoomWithSnow("w1");
		factory.createRoomWithSnow("w2");
	}
}
