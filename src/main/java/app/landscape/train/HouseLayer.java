/*
 * Fills the terminal's room set in a fixed order: a snow room, three lit gate rooms, then another
 * snow room. Each gate is a door with day and night art names, an entry point scaled by the view
 * scale, and spread 8. Its main door animation is set to mode 2 with a maximum angle of 120, and
 * the door is added to its own room.
 */
package app.landscape.train;

import app.landscape.room.Door;
import app.landscape.room.Room;
import app.landscape.room.RoomFactory;
import app.landscape.room.RoomLandscape;
import rs.lib.mp.pixi.Point;

/**
 * The station terminal between the third and the fourth house: lit halls, each with a gate the
 * street's walkers go in and out of.
 */
public final class HouseLayer extends RoomLandscape {
	private Door gate1;
	private Door gate2;
	private Door gate3;

	public HouseLayer(String path, float scale) {
		super(path, scale);
	}

	@Override
	protected void createRooms() {
		RoomFactory factory = roomSet.getRoomFactory();
		factory.createRoomWithSnow("w1");
		// Gates at art x 520, 600 and 680 on the pavement line (y 1154), like the houses' doors.
		gate1 = createGate(factory.createRoomWithLight("g1"), "gate_open-01", "gate_close-01", 520.0f);
		gate2 = createGate(factory.createRoomWithLight("g2"), "gate_open-02", "gate_close-02", 600.0f);
		gate3 = createGate(factory.createRoomWithLight("g3"), "gate_open-03", "gate_close-03", 680.0f);
		factory.createRoomWithSnow("w2");
	}

	private Door createGate(Room room, String dayName, String nightName, float x) {
		Door gate = new Door(room);
		gate.dayName = dayName;
		gate.nightName = nightName;
		// For example, a view scale of 0.5 puts gate 1's entry at 260, 577.
		gate.setEnterScreenPoint(new Point(x * getViewScale(), 1154.0f * getViewScale()));
		gate.spread = 8;
		gate.getMainDoorAnim().setMaxAngle(120.0f);
		gate.getMainDoorAnim().setMode(2);
		room.addComponent(gate);
		return gate;
	}

	/**
	 * The gates are null until createRooms has run.
	 */
	public Door getGate1() {
		return gate1;
	}

	public Door getGate2() {
		return gate2;
	}

	public Door getGate3() {
		return gate3;
	}
}
