/*
 * Second-line house that adds one offset layer in its constructor and creates two rooms with
 * light, for window ids w1 and w2.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class ShortHouse extends RoomLandscape {

	public ShortHouse (String id, float scale) {
		super(id, scale);
		
		LandscapeBase.addOffsetLayer(this, 37, 4, 310);
	}
	
	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoomWithLight("w1");
		factory.createRoomWithLight("w2");
	}
}
