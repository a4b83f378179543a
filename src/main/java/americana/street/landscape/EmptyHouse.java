/*
 * A room-lit building that asks for the room factory but defines no rooms through it.
 */
package americana.street.landscape;

import app.landscape.room.RoomLandscape;

public class EmptyHouse extends RoomLandscape {
	public EmptyHouse(String name, float mipmap) {
		super(name, mipmap);
	}

	@Override
	protected void createRooms() {
		this.roomSet.getRoomFactory();
	}
}
