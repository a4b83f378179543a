/*
 * Builds the right shop front. The constructor adds an offset layer and a garland light.
 * createRooms makes two snowy rooms, a lit room, a lit room that hosts the door, and a plain room,
 * then adds a basket snow ground view. Since the basket is added inside createRooms, it is
 * attached whenever that method runs rather than in the constructor.
 */
package app.cafe;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;

import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.parts.SnowGroundView;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class ShopSectionRight extends RoomLandscape
{
    public Door door;

    public ShopSectionRight(String id, float left){
        super(id, left);

        LandscapeBase.addOffsetLayer(this, 15, 17, left);

        HorseLightPart lightPart = new HorseLightPart("garland");
        lightPart.transformDeltaX(245);
        lightPart.lightColor = 2000;
        lightPart.lightOffsetX = 0.1f;
        lightPart.lightOffsetY = 0.5f;
        lightPart.setLightMode(1);
        addChild(lightPart);
    }

	@Override
	protected void createRooms(){

        Room room;

        RoomFactory factory = this.roomSet.getRoomFactory();

        // w1 and w2 use the snow variant of the factory call instead of a light.
        factory.createRoomWithSnow("w1");

        factory.createRoomWithSnow("w2");

        factory.createRoomWithLight("w3");

        room = factory.createRoomWithLight("w4");
        door = new Door(room);
        door.dayName = "door_open-03";
        door.nightName = "door_close-01";

        // Scaled like the other doors: pixel coordinates times getViewScale().
        door.enterScreenPoint = new Point(897*getViewScale(),1105*getViewScale());
        door.spread = 8;
        door.getMainDoorAnim().setSpeed(120f);
        door.getMainDoorAnim().setMode(2);

        room.addComponent(door);

        // w5 is created after the door is configured, and the result is not kept.
        factory.createRoom("w5");

        addChild(new SnowGroundView("basket", 245));
    }
}
