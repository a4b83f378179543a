package app.landscape.room;

import java.util.ArrayList;

import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.time.Ticker;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * Rooms that live in the same movie clip, e.g. the 'rooms' movie clip.
 */
public class RoomSet {
	
	/**
	 * Becomes true in attachClip() and false in stop(); rooms read it through isStarted().
	 */
	private boolean started = false;	
	private boolean paused = false;

	/**
	 * Set by attachClip().
	 */
	private DisplayObjectContainer roomMovie;
	/**
	 * Stays null when the attached clip has no "snow" child; callers check for null before use.
	 */
	private DisplayObject snowClip;
	/**
	 * Starts at 1 so getScale() reads full brightness before the first update(); RoomLight
	 * compares it against its threshold.
	 */
	private float alpha = 1; // global light brightness
	
	private LandscapePart landscape;
	protected RoomFactory roomFactory;
	private ArrayList<Room> rooms;
	public String layerName;
	public float scale;
	
	
	public RoomSet (LandscapePart landscape) {
		this.landscape = landscape;
		roomFactory = new RoomFactory(this);
		rooms = new ArrayList<Room>();
	}
	
	/**
	 * After this the list is null, so any later call that walks the rooms, including a second
	 * dispose, throws.
	 */
	private void disposeRooms() {
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).dispose();
		rooms = null;
	}
		
	/**
	 * Rooms added before this call are started here; rooms added later are not started by this
	 * method.
	 */
	public void attachClip(DisplayObjectContainer roomMovie) {
		started = true;
		this.roomMovie = roomMovie;
		snowClip = roomMovie.findDob("snow");
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).start();
	}
	
	
	public void dispose() {
		disposeRooms();
	}
	
	public LandscapePart getLandscape() {
		return landscape;
	}
	
	public LandscapeView getStage() {
		return landscape.getView();
	}
		
	/**
	 * Returns the brightness passed to update(), not the public scale field.
	 */
	public float getScale() {
		return alpha;
	}
	
	public RoomFactory getRoomFactory() {
		return roomFactory;
	}
	
	public DisplayObjectContainer getClip() {
		return roomMovie;
	}
	
	
	public ArrayList<Room> getRooms() {
		return rooms;
	}
	
	public DisplayObject getSnowClip() {
		return snowClip;
	}
	
	public Ticker getTime() {
		return landscape.getStageModel().ticker;
	}
	
	public boolean isStarted() {
		return started;
	}
	
	public void stop() {
		started = false;
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).stop();		
	}
	
	/**
	 * The room takes on the set's current pause state so it matches rooms that were added earlier.
	 */
	public void addRoom (Room room) {
		room.setPaused(paused);
		rooms.add(room);
	}
	
	/** 
	 * Called from RoomLandscape when the light changes.
	 * @param matrix color transform for the 'body' clip and the rooms
	 * @param mcColorTransform light color transform for the rooms
	 * @param brightness stored as the alpha returned by getScale()
	 */
	public void update(float[] matrix, float[] mcColorTransform, float brightness) {
		// Only logs, so a null clip still fails on the next line; attachClip() must run before any
		// light update.
		if (roomMovie == null) Log2.severe("myMc is null");
		roomMovie.findDob("body").setColorTransform(matrix);
		alpha = brightness;
		
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).updateLight(matrix, mcColorTransform);
	}
	
	public void setPaused(boolean paused) {
		// Skips the walk over the rooms when the state is unchanged.
		if(this.paused == paused) return;
		this.paused = paused;
		
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).setPaused(paused);
	}
	
	/**
	 * Each room's light sees the new hour and works out its state again straight away.
	 */
	public void setTime(float time) {
		int n = rooms.size();
		for(int i = 0; i < n; i++) {
			RoomLight light = rooms.get(i).light;
			light.time = time;
			light.update();	
		}
	}

	/**
	 * Disposes the rooms and starts an empty list, for a set that is built again.
	 */
	public void clear() {
		int n = rooms.size();
		for(int i = 0; i < n; i++) rooms.get(i).dispose();
		rooms.clear();
	}
}
