/*
 * Base for parts attached to a Room: it keeps the owning room, two float arrays and ready/enabled
 * flags, and offers empty hooks that subclasses override.
 */
package app.landscape.room;

public class RoomComponent	{
	protected float[] coords, matrix;
	protected boolean ready = false;
	protected boolean enabled = false;
	protected Room room;
	
	public RoomComponent(Room r) {
		room = r;
	}
	
	/** Stores the arrays and calls onArraysChanged(). */
	public void setArrays(float[] c, float[] m) {
		coords = c;
		matrix = m;	
		onArraysChanged();
	}
	
	public void onUpdate() {}
	
	public void setEnabled(boolean b) {
		// Repeated calls with the same value return early, so onEnabledChanged fires only on a
		// real change.
		if (enabled == b) return;
		enabled = b;
		onEnabledChanged(b);
	}
	
	protected void onEnabledChanged(boolean b) {}
	
	public void markReady() {
		ready = true;
	}
	
	
	protected void onArraysChanged() {}
	
	public RoomSet getRoomSet() {
		return room.getRoomSet();
	}
	
	public Room getRoom() {
		return room;
	}
	
	public void onStart() {}
	
	public boolean isReady() {
		return ready;
	}
}
