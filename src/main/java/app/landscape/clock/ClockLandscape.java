/*
 * Builds a room landscape that hands 310 to its base class and to an added clock view, then
 * defines five rooms, of which w3, w4 and w5 are created with snow.
 */
package app.landscape.clock;

import app.clock.ClockView;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class ClockLandscape extends RoomLandscape {
	public ClockLandscape (String id) {
		super(id, 310);
		addChild(new ClockView("clock", 310));
	}

	@Override
	protected void createRooms () {
		RoomFactory f = this.roomSet.getRoomFactory();
		f.createRoom("w1");
		f.createRoom("w2");
		f.createRoomWithSnow("w3");
		f.createRoomWithSnow("w4");
		f.createRoomWithSnow("w5");
	}

}
