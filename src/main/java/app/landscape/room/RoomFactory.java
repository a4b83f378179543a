/*
 * Builds rooms for one RoomSet, each starting with a flickering light, and optionally adds a
 * WindowLightDefault component bound to a named clip.
 */
package app.landscape.room;

import app.landscape.decor.PedestrianController;
import app.landscape.decor.WindowLightController;
import app.landscape.decor.WindowLightDefault;

public class RoomFactory {
	
	private RoomSet roomSet;

	public RoomFactory(RoomSet roomSet) {
		this.roomSet = roomSet;
	}
	
	public WindowLightController attachLightPart(Room room, String part) {
		WindowLightDefault p = new WindowLightDefault(room, part);
		room.addComponent(p);
		return p;
	}
	
	/**
	 * With a name, the light part comes from createLightPart, which also builds a
	 * PedestrianController; with null, the room gets no components.
	 */
	public Room createRoomWithLight(String mcName) {
		Room room = newRoom();
		room.name = mcName;
		if (mcName != null) createLightPart(room, mcName);
		return room;
	}
	
	public Room createRoomWithSnow(String mcName) {
		Room room = newRoom();
		room.name = mcName;
		// Unlike createRoomWithLight, this adds only the WindowLightDefault, with no
		// PedestrianController.
		if (mcName != null) room.addComponent(new WindowLightDefault(room, mcName));
		return room;
	}

	public Room createEmptyRoom() { return createRoomWithLight(null); }
	
	public Room createRoom(String mcName) {
		return createRoomWithSnow(mcName);
	}
	
	/** Creates WindowLightDefault and PedestrianController for the room.
	 * */
	public WindowLightDefault createLightPart(Room room, String mcName) {
		WindowLightDefault p = new WindowLightDefault(room, mcName);
		room.addComponent(p);
		new PedestrianController(p);
		return p;
	}
	
	public Room newRoom() {
		Room room = new Room(roomSet, 1);
		// Every room starts with a flickering light whose on-chance is 0.6 over a cycle length of
		// 1500000.
		room.light.setChance(0.6f, 1500000L);
		return room;
	}
}
