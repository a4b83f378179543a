/*
 * Second-line house with no offset layer and a single room with light, for window id w1.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class SingleWindowHouse extends RoomLandscape {

	public SingleWindowHouse (String id, float scale) {
		super(id, scale);
	}
	
	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();

		factory.createRoomWithLight("w1");
	}
}
