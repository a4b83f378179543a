/*
 * Second-line house whose three rooms are made three ways: w0 by createRoom, w1 by
 * createRoomWithLight and w2 by createRoomWithSnow.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class SmallHouse extends RoomLandscape {

	public SmallHouse (String id, float scale) {
		super(id, scale);
	}

	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoom("w0");
		factory.createRoomWithLight("w1");
		factory.createRoomWithSnow("w2");
	}
}
