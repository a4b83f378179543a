/*
 * Second-line house whose createRooms is empty, so it adds no rooms.
 */
package app.landscape.secondline;

import app.landscape.room.RoomLandscape;

public class PlainHouse extends RoomLandscape {

	public PlainHouse (String id, float scale) {
		super(id, scale);
	}

	@Override
	protected void createRooms () {
	}
}
