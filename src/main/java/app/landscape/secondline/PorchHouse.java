/*
 * Second-line house that adds one offset layer and creates three rooms: w1 and w2 through
 * createRoom, w3 through createRoomWithLight.
 */
package app.landscape.secondline;

import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import yo.lib.gl.stage.landscape.LandscapeBase;

public class PorchHouse extends RoomLandscape {

	public PorchHouse (String id, float scale) {
		super(id, scale);
		
		LandscapeBase.addOffsetLayer(this, 85, 10, 310);
	}
	
	@Override
	protected void createRooms () {
		RoomFactory factory = roomSet.getRoomFactory();
		
		factory.createRoom("w1");
		factory.createRoom("w2");
		factory.createRoomWithLight("w3");
	}
}
