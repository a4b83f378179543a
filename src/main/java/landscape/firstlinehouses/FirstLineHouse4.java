/*
 * Builds a house that also registers an offset layer from its constructor. Its rooms are three
 * plain rooms and a snow room for "w4". Another room has two light parts, and the "w6" light
 * drives a PedestrianController. Two more rooms are lit, and a final room has three windows and a
 * door. That room's wake and sleep values come from the static ranges.
 */
package landscape.firstlinehouses;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.PedestrianController;
import app.landscape.decor.WindowLightController;
import app.landscape.decor.WindowLightDefault;
import lib.core.FloatRange;
import rs.lib.mp.pixi.Point;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class FirstLineHouse4 extends RoomLandscape {

    private static FloatRange widthRange = new FloatRange(10.5f, 11f);
    private static FloatRange heightRange = new FloatRange(23f, 1f);

    public Door door;

    public FirstLineHouse4(String name, float density) {
        super(name, density);
        // Passes the values 71, 14 and 225 as given.
        LandscapeBase.addOffsetLayer(this, 71, 14, 225);
    }

    @Override
    protected void createRooms() {
        RoomFactory factory = roomSet.getRoomFactory();

        factory.createRoom("w1");
        factory.createRoom("w2");
        factory.createRoom("w3");
        factory.createRoomWithSnow("w4");
        Room room5 = factory.createEmptyRoom();
        factory.attachLightPart(room5, "w5");
        // The light part returned by the factory is kept so it can be handed to the controller
        // below.
        WindowLightController light = factory.attachLightPart(room5, "w6");
        // The controller is not stored here; it gets only the "w6" light.
        new PedestrianController(light);

        factory.createRoomWithLight("w7");
        factory.createRoomWithLight("w8");

        Room room8 = new Room(roomSet, 2);
        // timeWake comes from widthRange and timeSleep from heightRange.
        room8.timeWake = RandomUtil.random(widthRange);
        room8.timeSleep = RandomUtil.random(heightRange);
        room8.addComponent(new WindowLightDefault(room8, "w9"));
        room8.addComponent(new WindowLightDefault(room8, "w10"));
        room8.addComponent(new WindowLightDefault(room8, "w11"));
        door = new Door(room8);
        door.dayName = "door_open-01";
        door.nightName = "door_close-01";
        // At view scale 1.5 the entry point is (1219.5, 1720.5).
        door.enterScreenPoint = new Point(813 * getViewScale(), 1147 * getViewScale());
        door.getMainDoorAnim().setMaxAngle(120.0F);
        door.getMainDoorAnim().setMode(2);
        room8.addComponent(door);
    }
}
