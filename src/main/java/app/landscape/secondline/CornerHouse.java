/*
 * Second-line house with no offset layer that creates a room with light for each of the window ids
 * w1, w2 and w3.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class CornerHouse extends RoomLandscape {

	public CornerHouse (String id, float scale) {
		super(id, scale);
	}

	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoomWithLight("w1");
		factory.createRoomWithLight("w2");
		factory.createRoomWithLight("w3");
	}
}
