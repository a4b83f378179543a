/*
 * Builds a small house with two lit single-window rooms and one room for "w3". That room has no
 * door, wakes at exactly 7 and sleeps at a value drawn between 1 and 1.5.
 */
package landscape.firstlinehouses;

import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import lib.core.FloatRange;
import rs.lib.util.RandomUtil;

public class FirstLineHouse7 extends RoomLandscape {

    private static FloatRange widthRange = new FloatRange(7f, 7f);
    private static FloatRange heightRange = new FloatRange(1f, 1.5f);

    public FirstLineHouse7(String name, float density) {
        super(name, density);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");

        Room room = new Room(roomSet, 2);
        // Both bounds of widthRange are 7, so timeWake is always 7.
        room.timeWake = RandomUtil.random(widthRange);
        room.timeSleep = RandomUtil.random(heightRange);
        room.addComponent(new WindowLightDefault(room, "w3"));
    }
}
