/*
 * Second-line house with an offset layer and five window rooms. The room set's factory creates w1
 * to w4, while w5 is a Room built by hand with its own random wake and sleep times.
 */
package app.landscape.secondline;

import app.landscape.decor.WindowLightDefault;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import lib.core.FloatRange;
import rs.lib.util.RandomUtil;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class LargeHouse extends RoomLandscape {

	public LargeHouse (String id, float scale) {
		super(id, scale);
		
		LandscapeBase.addOffsetLayer(this, 70, 5, 310);
	}

	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		// w1 starts as an empty room and gets its light part added separately, unlike w2 to w4.
		factory.createLightPart(factory.createEmptyRoom(), "w1");
		factory.createRoomWithLight("w2");
		factory.createRoomWithLight("w3");
		factory.createRoomWithLight("w4");
		
		Room room = new Room(roomSet, 2);
		// timeWake is drawn from minSize (8.5 to 11) and timeSleep from maxSize (20 to 23).
		room.timeWake = RandomUtil.randomInRange(minSize);
		room.timeSleep = RandomUtil.randomInRange(maxSize);
		room.addComponent(new WindowLightDefault(room, "w5"));
	}
	
	
	/**
	 * These are static and shared by every LargeHouse, and set when the class loads, before
	 * createRooms can read them.
	 */
	private static FloatRange minSize = new FloatRange(8.5f, 11);
	private static FloatRange maxSize = new FloatRange(20, 23);
}
