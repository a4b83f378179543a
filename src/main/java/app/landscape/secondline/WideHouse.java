/*
 * Second-line house with seven rooms and no offset layer: w0 through createRoom, then w1 to w6
 * through createRoomWithLight.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class WideHouse extends RoomLandscape {

	public WideHouse (String id, float scale) {
		super(id, scale);
	}

	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoom("w0");
		factory.createRoomWithLight("w1");
		factory.createRoomWithLight("w2");
		factory.createRoomWithLight("w3");
		factory.createRoomWithLight("w4");
		factory.createRoomWithLight("w5");
		factory.createRoomWithLight("w6");
	}
}
