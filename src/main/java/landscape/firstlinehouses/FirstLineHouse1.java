/*
 * Builds the rooms of one house. The house has a plain room for "w0", six lit single-window rooms
 * for "w1" to "w6", and a shop room. The shop's window is "w7", its wake and sleep values are
 * fixed at 9 and 23, and it has a door reachable through the public door field.
 */
package landscape.firstlinehouses;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import rs.lib.mp.pixi.Point;

public class FirstLineHouse1 extends RoomLandscape {

    public Door door;

    public FirstLineHouse1(String name, float density) {
        super(name, density);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoom("w0");

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");
        factory.createRoomWithLight("w3");
        factory.createRoomWithLight("w4");
        factory.createRoomWithLight("w5");
        factory.createRoomWithLight("w6");

        Room room8 = new Room(roomSet, 2);
        room8.name = "shop";
        room8.timeWake = 9;
        room8.timeSleep = 23;
        room8.addComponent(new WindowLightDefault(room8, "w7"));
        door = new Door(room8);
        door.dayName = "door_open-03";
        door.nightName = "door_close-01";
        // The entry point is multiplied by the view scale; at scale 2 it becomes (188, 2282).
        door.enterScreenPoint = new Point(94 * getViewScale(), 1141 * getViewScale());
        door.spread = 4;
        door.getMainDoorAnim().setMaxAngle(120.0F);
        door.getMainDoorAnim().setMode(2);
        room8.addComponent(door);
    }
}
