/*
 * Builds the center shop front. The constructor adds an offset layer and a garland light.
 * createRooms then creates ten named factory parts, several of them lit rooms, and the last lit
 * room hosts the entrance door. Only the first and last rooms are held in a variable; the results
 * of the other factory calls are not kept.
 */
package app.cafe;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;

import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class ShopSectionCenter extends RoomLandscape
{
    public Door door;

    public ShopSectionCenter(String id, float left){
        super(id, left);

        LandscapeBase.addOffsetLayer(this, 130, 0, left);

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


		// The plain room w1 gets a second window light, w2, added by hand.
		room = factory.createRoom("w1");
        WindowLightDefault widget = new WindowLightDefault(room, "w2");
        room.addComponent(widget);

        factory.createRoom("w3");
        factory.createRoomWithLight("w4");
        factory.createRoomWithLight("w5");
        // Each call makes a lit room and attaches the named light part to it, so w6 pairs with w7
        // and w8 with w9.
        factory.createLightPart(factory.createRoomWithLight("w6"), "w7");
    	factory.createLightPart(factory.createRoomWithLight("w8"), "w9");
        room = factory.createRoomWithLight("w10");

        door = new Door(room);
        door.dayName = "door_open-02";
        door.nightName = "door_close-01";

        door.enterScreenPoint = new Point(315*getViewScale(),1103*getViewScale());
        // With zero spread, route builders such as DoorController's add no jitter, so visitors aim
        // at exactly the scaled point: (315, 1103) at view scale 1.
        door.spread = 0;
        door.getMainDoorAnim().setSpeed(120f);
        door.getMainDoorAnim().setMode(2);

        room.addComponent(door);
    }
}
