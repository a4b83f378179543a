/*
 * A building with a garland light added at construction. Its createRooms adds two plain window
 * rooms plus a hand-built room that carries both a window light and an animated door, kept in the
 * door field.
 */
package americana.street.landscape;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import rs.lib.mp.pixi.Point;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class HouseWithGarland extends RoomLandscape {
	public Door door;

	public HouseWithGarland(String name, float mipmap) {
		super(name, mipmap);
		HorseLightPart light = new HorseLightPart("garland");
		light.transformDeltaX(310f);
		light.setIntensity(0.6f);
		light.setLightMode(2);
		addChild(light);
	}

	@Override
	protected void createRooms() {
		RoomFactory f = this.roomSet.getRoomFactory();
		f.createRoom("w1");
		f.createRoom("w2");
		// Built directly rather than through the factory, so that the window light and the door
		// can be attached to the same room.
		Room right = new Room(this.roomSet, 1);
		right.addComponent(new WindowLightDefault(right, "w3"));
		this.door = new Door(right);
		this.door.dayName = "door_open-02";
		this.door.nightName = "door_close-01";
		this.door.enterScreenPoint = new Point(this.getViewScale() * 169, this.getViewScale() * 1045);
		this.door.spread = 8;
		Door door = this.door;
		door.getMainDoorAnim().setMaxAngle(120f);
		Door door2 = this.door;
		door2.getMainDoorAnim().setMode(2);
		right.addComponent(this.door);
	}
}
