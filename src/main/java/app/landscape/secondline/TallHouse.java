/*
 * Second-line house with five rooms and no offset layer, numbered from w0: w0 through createRoom,
 * then w1 to w4 through createRoomWithLight.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class TallHouse extends RoomLandscape {

	public TallHouse (String id, float scale) {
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
	}
}
