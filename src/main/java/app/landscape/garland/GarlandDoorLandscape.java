/*
 * Builds a room-based house scene with two garland layers, a clock and nine rooms, and keeps two
 * of the doors in public fields. The constructor adds the offset layer and the decorative parts.
 * createRooms builds the rooms through the room set's factory, so leftDoor and rightDoor stay null
 * until it runs.
 */
package app.landscape.garland;

import app.clock.ClockView;
import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import app.landscape.decor.WindowLightDefault;
import rs.lib.mp.pixi.Point;

import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.horselight.HorseLightPart;

public class GarlandDoorLandscape extends RoomLandscape {
	public Door leftDoor;
	public Door rightDoor;

	public GarlandDoorLandscape(String id) {
		// 310 is also the shift given to both garlands and the value passed to the clock.
		super(id, 310);
		LandscapeBase.addOffsetLayer(this, 228, 6, this.widthMeters);
		
		{
			// Both garland layers share the same shift: a static one in light mode 2, and an
			// animated one in mode 4 with its light moved down by 0.5.
			HorseLightPart part = new HorseLightPart("garlandStatic");
			part.transformDeltaX(310f);
			part.setLightMode(2);
			this.addChild(part);
		}
		
		{
			HorseLightPart part = new HorseLightPart("garland");
			part.transformDeltaX(310f);
			part.setLightMode(4);
			part.lightOffsetY = 0.5f;
			this.addChild(part);
		}
		
		
		{
			ClockView clock = new ClockView("clock", 310f);
			this.addChild(clock);
		}
	}
	
	@Override
	protected void createRooms() {
		RoomFactory factory = this.roomSet.getRoomFactory();
		Room r1 = factory.createRoom("w1");
		// The first room uses the default window light on w2 and room w3 gets no light; the others
		// get lights, some with extra light parts.
		r1.addComponent(new WindowLightDefault(r1, "w2"));
		Room r2 = factory.createRoom("w3");
		Room r3 = factory.createRoomWithLight("w4");
		Room r4 = factory.createRoomWithLight("w5");
		factory.createLightPart(r4, "w6");
		Room r5 = factory.createRoomWithLight("w7");
		factory.createLightPart(r5, "w8");
		factory.createLightPart(r5, "w9");
		Room r6 = factory.createRoomWithLight("w10");
		factory.createLightPart(r6, "w11");
		Room r7 = factory.createRoomWithLight("w12");
		factory.createLightPart(r7, "w13");
		
		// Room w14 owns both doors, which differ only in id, enter point and spread, and in the
		// right door's angle limit.
		Room r8 = factory.createRoomWithLight("w14");
		{
			Door d = new Door(r8, "door1");
			leftDoor = d;
			d.dayName = "door_open-02";
			d.nightName = "door_close-01";
			// Enter points scale with the view: at scale 0.5 the left one is 276, 515 and the
			// right one 297, 515.
			d.enterScreenPoint = new Point(552 * this.getViewScale(), 1030 * this.getViewScale());
			d.spread = 8;

			d.getMainDoorAnim().setMode(2);
			r8.addComponent(d);
		}
		{
			Door d = new Door(r8, "door2");
			rightDoor = d;
			d.dayName = "door_open-02";
			d.nightName = "door_close-01";
			d.enterScreenPoint = new Point(594 * this.getViewScale(), 1030 * this.getViewScale());
			// The right door uses half the left door's spread (4 against 8) and sets its own
			// maximum opening angle of 120 degrees, while the left keeps the default 180.
			d.spread = 4;

			d.getMainDoorAnim().setMaxAngle(120f);
			d.getMainDoorAnim().setMode(2);
			r8.addComponent(d);
		}
		Room r9 = factory.createRoomWithLight("w15");
		factory.createLightPart(r9, "w16");
		
	}
	

}
