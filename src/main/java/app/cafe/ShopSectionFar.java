/*
 * Builds the far shop front with no offset layer or garland. createRooms adds factory rooms w1 to
 * w9: w1 with an added window light w2, the plain room w3, two lit rooms with light parts, and the
 * lit rooms w8 and w9. The door then gets a room of its own.
 */
package app.cafe;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;

import rs.lib.mp.pixi.Point;

public class ShopSectionFar extends RoomLandscape
{
    public Door door;

	public ShopSectionFar(String id, float left){
        super(id, left);
    }

    @Override
    protected void createRooms(){

        Room room;

        RoomFactory factory = this.roomSet.getRoomFactory();

        room = factory.createRoom("w1");
        WindowLightDefault widget = new WindowLightDefault(room, "w2");
        room.addComponent(widget);

        factory.createRoom("w3");
        factory.createLightPart(factory.createRoomWithLight("w4"), "w5");
        factory.createLightPart(factory.createRoomWithLight("w6"), "w7");

        factory.createRoomWithLight("w8");
        factory.createRoomWithLight("w9");

        // Unlike the other rooms, the door's room is built directly on roomSet with argument 1
        // instead of coming from the factory.
        room = new Room(roomSet, 1);
        door = new Door(room);
        door.dayName = "door_open-01";
        door.nightName = "door_close-01";

        door.enterScreenPoint = new Point(1103*getViewScale(),1103*getViewScale());
        // Spread 8 lets DoorController-style jitter move the entry x up to 8 either side of the
        // scaled 1103.
        door.spread = 8;
        door.getMainDoorAnim().setSpeed(120f);
        door.getMainDoorAnim().setMode(2);

        room.addComponent(door);
    }
}
