/*
 * Second-line church scene that adds one offset layer when it is built and creates plain rooms for
 * window ids w1, w2 and w3.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class ChurchHouse extends RoomLandscape {

	public ChurchHouse (String id, float scale) {
		super(id, scale);
		
		// The last argument is the literal 310, not the scale parameter.
		LandscapeBase.addOffsetLayer(this, 57, 98, 310);
	}

	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoom("w1");
		factory.createRoom("w2");
		factory.createRoom("w3");
	}
}
