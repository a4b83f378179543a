/*
 * Builds a house with five lit single-window rooms and two more rooms. Their wake times are drawn
 * from 9.75 to 10.166667 and their sleep times from 21 to 21.5. Only the second of those rooms,
 * with window "w7", gets a door.
 */
package landscape.firstlinehouses;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import lib.core.FloatRange;
import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;

public class FirstLineHouse6 extends RoomLandscape {

    private static FloatRange widthRange = new FloatRange(9.75f, 10.166667f);
    private static FloatRange heightRange = new FloatRange(21f, 21.5f);

    public Door door;

    public FirstLineHouse6(String name, float density) {
        super(name, density);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");
        factory.createRoomWithLight("w3");
        factory.createRoomWithLight("w4");
        factory.createRoomWithLight("w5");

        Room room6 = new Room(roomSet, 2);
        // Each room makes its own draws, so the two rooms can wake and sleep at different times.
        room6.timeWake = RandomUtil.random(widthRange);
        room6.timeSleep = RandomUtil.random(heightRange);
        room6.addComponent(new WindowLightDefault(room6, "w6"));

        Room room7 = new Room(roomSet, 2);
        room7.timeWake = RandomUtil.random(widthRange);
        room7.timeSleep = RandomUtil.random(heightRange);
        room7.addComponent(new WindowLightDefault(room7, "w7"));

        // Unlike the other houses, this door never calls setMaxAngle and keeps whatever angle Door
        // starts with.
        door = new Door(room7);
        door.dayName = "door_open-01";
        door.nightName = "door_close-03";
        // At view scale 2 the entry point is (2128, 2286).
        door.enterScreenPoint = new Point(1064 * getViewScale(), 1143 * getViewScale());
        door.getMainDoorAnim().setMode(2);
        room7.addComponent(door);
    }
}
