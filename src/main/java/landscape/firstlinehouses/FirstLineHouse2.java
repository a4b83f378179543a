/*
 * Builds the rooms of another house. There are four lit single-window rooms and one empty room
 * that gets two light parts, "w5" and "w6". A door room shows "w7", and a last room without a door
 * has three windows. Both built rooms draw their wake and sleep values from the static ranges
 * separately.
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

public class FirstLineHouse2 extends RoomLandscape {

    /**
     * widthRange feeds timeWake and heightRange feeds timeSleep, whatever the names say.
     */
    private static FloatRange widthRange = new FloatRange(8.5f, 9.1f);
    private static FloatRange heightRange = new FloatRange(19f, 19.5f);

    public Door door;

    public FirstLineHouse2(String name, float density) {
        super(name, density);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");
        factory.createRoomWithLight("w3");
        factory.createRoomWithLight("w4");

        // One room holds both windows, so "w5" and "w6" belong to a single room.
        Room room5 = factory.createEmptyRoom();
        factory.attachLightPart(room5, "w5");
        factory.attachLightPart(room5, "w6");

        Room room6 = new Room(roomSet, 2);
        // Each draw is independent, so room6 and room7 usually get different times, for example
        // 8.6 and 9.0.
        room6.timeWake = RandomUtil.random(widthRange);
        room6.timeSleep = RandomUtil.random(heightRange);
        room6.addComponent(new WindowLightDefault(room6, "w7"));
        door = new Door(room6);
        door.dayName = "door_open-02";
        door.nightName = "door_close-02";
        // At view scale 1.5 the entry point is (270, 1735.5).
        door.enterScreenPoint = new Point(180 * getViewScale(), 1157 * getViewScale());
        door.getMainDoorAnim().setMaxAngle(120.0F);
        door.getMainDoorAnim().setMode(2);
        room6.addComponent(door);

        // This room has no door and only adds the three windows "w8" to "w10".
        Room room7 = new Room(roomSet, 2);
        room7.timeWake = RandomUtil.random(widthRange);
        room7.timeSleep = RandomUtil.random(heightRange);
        room7.addComponent(new WindowLightDefault(room7, "w8"));
        room7.addComponent(new WindowLightDefault(room7, "w9"));
        room7.addComponent(new WindowLightDefault(room7, "w10"));
    }
}
