/*
 * A building with three lit windows, w1 to w3, each created as its own room through the room set's
 * factory.
 */
package americana.street.landscape;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

public class HouseWindows extends RoomLandscape {
	public HouseWindows(String name, float mipmap) {
		super(name, mipmap);
	}

	@Override
	protected void createRooms() {
		RoomFactory f = this.roomSet.getRoomFactory();
		f.createRoomWithLight("w1");
		f.createRoomWithLight("w2");
		f.createRoomWithLight("w3");
	}
}
