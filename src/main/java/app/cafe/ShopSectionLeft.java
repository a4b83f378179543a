/*
 * Builds the left shop front. The constructor adds an offset layer, and createRooms makes five lit
 * rooms; the last of them carries the door.
 */
package app.cafe;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class ShopSectionLeft extends RoomLandscape
{
    public Door door;

	public ShopSectionLeft(String id, float left){
        super(id, left);
        LandscapeBase.addOffsetLayer(this, 100, 5, left);
    }

    @Override
    protected void createRooms(){
		Room room;
        RoomFactory factory = this.roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");

        factory.createRoomWithLight("w2");

		factory.createRoomWithLight("w3");

        factory.createRoomWithLight("w5");


		// w4 is created last, after w5, and it is the room kept to host the door.
		room = factory.createRoomWithLight("w4");

        door = new Door(room);
        door.dayName = "door_open-02";
        door.nightName = "door_close-02";

        // The entry point is (57, 1100) times the view scale, and spread 8 allows jitter of up to
        // 8 either side.
        door.enterScreenPoint = new Point(57*getViewScale(),1100*getViewScale());
        door.spread = 8;
        door.getMainDoorAnim().setSpeed(120f);
        door.getMainDoorAnim().setMode(2);

        room.addComponent(door);
    }
}
