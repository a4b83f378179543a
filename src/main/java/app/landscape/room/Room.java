/*
 * Tracks started, paused and disposed flags and forwards them to every part it owns. start and
 * stop sweep the parts, setPaused toggles their enabled state, and updateLight hands each part the
 * same two arrays. Parts added later catch up with the current paused and started state, so adding
 * parts and starting the room can come in either order.
 */
package app.landscape.room;

import java.util.ArrayList;

/**
 * One room of a room set (a window group of a house clip): its light and its parts (window
 * lights, doors). A new room joins its set. Type 1 rooms get random wake and sleep hours, type 2
 * rooms keep the hours set on the room.
 */
public class Room {
	public String name;
	public final int type;
	public final RoomLight light;
	/** Hours for a type 2 room's light. */
	public float timeWake = Float.NaN;
	public float timeSleep = Float.NaN;

	private final RoomSet roomSet;
	private final ArrayList<RoomComponent> components = new ArrayList<>();
	private boolean started = false;
	private boolean paused = false;
	private boolean disposed = false;

	public Room(RoomSet roomSet, int type) {
		this.roomSet = roomSet;
		this.type = type;
		// The room is passed to addRoom with its light already made.
		light = new RoomLight(this);
		roomSet.addRoom(this);
	}

	public RoomSet getRoomSet() {
		return roomSet;
	}

	/** A part added to a started room is set up at once. */
	public void addComponent(RoomComponent component) {
		components.add(component);
		component.setEnabled(!paused);
		if (started) component.onUpdate();
	}

	/** Sets up the parts on the set's clip (RoomComponent.onUpdate). */
	public void start() {
		started = true;
		for (int i = 0; i < components.size(); i++) components.get(i).onUpdate();
	}

	/** Takes the parts off the clip (RoomComponent.onStart). */
	public void stop() {
		started = false;
		for (int i = 0; i < components.size(); i++) components.get(i).onStart();
	}

	public void setPaused(boolean paused) {
		if (this.paused == paused) return;
		this.paused = paused;
		for (int i = 0; i < components.size(); i++) components.get(i).setEnabled(!paused);
	}

	/**
	 * @param matrix colour transform of the house body (the unlit parts)
	 * @param lightTransform colour transform of the lit parts
	 */
	public void updateLight(float[] matrix, float[] lightTransform) {
		for (int i = 0; i < components.size(); i++) components.get(i).setArrays(matrix, lightTransform);
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Releases the parts (RoomComponent.markReady). */
	public void dispose() {
		if (disposed) return;
		// A started room is stopped first, so its parts get onStart before markReady. A second
		// dispose returns at once.
		if (started) stop();
		disposed = true;
		for (int i = 0; i < components.size(); i++) components.get(i).markReady();
		// With the list cleared, later updateLight, setPaused or start calls reach no parts.
		components.clear();
	}
}
