/*
 * Builds a house with four lit single-window rooms and one door room for "w5". Its constructor
 * registers an offset layer. The door uses mode 1 with a maximum angle of 80, while the other
 * houses use mode 2 and mostly 120.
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
import yo.lib.gl.stage.landscape.LandscapeBase;

public class FirstLineHouse5 extends RoomLandscape {

    /**
     * Both bounds are 6, so timeWake is always 6; only timeSleep varies, between 19 and 19.5.
     */
    private static FloatRange widthRange = new FloatRange(6, 6);
    private static FloatRange heightRange = new FloatRange(19f, 19.5f);

    public Door door;

    public FirstLineHouse5(String name, float density) {
        super(name, density);
        // Passes the values 105, 10 and 225 as given.
        LandscapeBase.addOffsetLayer(this, 105, 10, 225);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoomWithLight("w1");
        factory.createRoomWithLight("w2");
        factory.createRoomWithLight("w3");
        factory.createRoomWithLight("w4");

        // This room's wake time comes from widthRange, so it is always 6.
        Room room5 = new Room(roomSet, 2);
        room5.timeWake = RandomUtil.random(widthRange);
        room5.timeSleep = RandomUtil.random(heightRange);
        room5.addComponent(new WindowLightDefault(room5, "w5"));
        door = new Door(room5);
        door.dayName = "door_open-01";
        door.nightName = "door_close-01";
        // At view scale 2 the entry point is (1816, 2306).
        door.enterScreenPoint = new Point(908 * getViewScale(), 1153 * getViewScale());
        door.getMainDoorAnim().setMode(1);
        door.getMainDoorAnim().setMaxAngle(80.0F);

        room5.addComponent(door);
    }
}
