/*
 * A building whose createRooms makes eight lit window rooms. The last of them also gets a second
 * light part and an animated door, which is stored in the public door field.
 */
package americana.street.landscape;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import rs.lib.mp.pixi.Point;

public class HouseWithDoors extends RoomLandscape {
	public Door door;

	public HouseWithDoors(String name, float mipmap) {
		super(name, mipmap);
	}

	@Override
	protected void createRooms() {
		RoomFactory f = this.roomSet.getRoomFactory();
		f.createRoomWithLight("w1");
		f.createRoomWithLight("w2");
		f.createRoomWithLight("w3");
		f.createRoomWithLight("w4");
		f.createRoomWithLight("w5");
		f.createRoomWithLight("w6");
		f.createRoomWithLight("w7");
		Room right = f.createRoomWithLight("w8");
		f.createLightPart(right, "w9");
		this.door = new Door(right);
		this.door.dayName = "door_open-03";
		this.door.nightName = "door_close-01";
		// The entry point is given in unscaled pixels and multiplied by the view scale; at scale 2
		// it is (2050, 2098).
		this.door.enterScreenPoint = new Point(this.getViewScale() * 1025, this.getViewScale() * 1049);
		this.door.spread = 4;
		Door door = this.door;
		door.getMainDoorAnim().setMaxAngle(120f);
		Door door2 = this.door;
		door2.getMainDoorAnim().setMode(2);
		right.addComponent(this.door);
	}
}
