/*
 * Builds a house with seven lit single-window rooms and one door room, and attaches a Balcony
 * child that spawns walkers. The door room wakes at 9 and sleeps at 1. Its reference is kept so
 * that onCreate can return it.
 */
package landscape.firstlinehouses;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import rs.lib.mp.pixi.Point;

public class FirstLineHouse3 extends RoomLandscape {

    public Door door;
    private Room room;
    private Balcony balcony;

    public FirstLineHouse3(String name, float density) {
        super(name, density);

        // Added in the constructor, so the balcony is a child before createRooms runs.
        balcony = new Balcony();
        addChild(balcony);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");
        factory.createRoomWithLight("w3");
        factory.createRoomWithLight("w4");
        factory.createRoomWithLight("w5");
        factory.createRoomWithLight("w6");
        factory.createRoomWithLight("w7");

        room = new Room(roomSet, 2);
        room.timeWake = 9;
        room.timeSleep = 1;
        room.addComponent(new WindowLightDefault(room, "w8"));
        door = new Door(room);
        door.dayName = "door_open-02";
        door.nightName = "door_close-01";
        // At view scale 2 the entry point is (900, 2294).
        door.enterScreenPoint = new Point(450 * getViewScale(), 1147 * getViewScale());
        door.getMainDoorAnim().setMaxAngle(120.0F);
        door.getMainDoorAnim().setMode(2);
        room.addComponent(door);
    }

    /**
     * Returns the door room, which is null until createRooms has run.
     */
    public Room onCreate() {
        return room;
    }
}
