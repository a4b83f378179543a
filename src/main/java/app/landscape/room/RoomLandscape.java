/*
 * Drives a set of lit rooms from the stage model: on init it builds a RoomSet and lets subclasses
 * fill it through createRooms, and on attach it binds the set to the container clip and runs a
 * full update. Each update re-randomises room lights when the day changes, pushes day and light
 * color transforms to the awning, neon, body, rooms and snow clips, and passes the local hour to
 * every room light. The flags in StageChanges select which of these three steps run.
 */
package app.landscape.room;

import java.util.ArrayList;

import app.core.time.StageChanges;
import lib.core.FloatRange;
import engine.core.Log2;
import rs.lib.mp.color.VectorUtils;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.RandomUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModelDelta;

public class RoomLandscape extends LandscapePart {

	protected RoomSet roomSet;
	/**
	 * Hours; the sleep range can pass midnight, which initRoomLight wraps with % 24.
	 */
	private static final FloatRange sleepRange = new FloatRange(20, 25);
	private FloatRange wakeRange = new FloatRange(6, 10);
	private float[] matrix1;
	private float[] matrix2;
	private long lastDate;
	
	public RoomLandscape(String id, float scaleX) {
		super(id);
		matrix1 = VectorUtils.create();
		matrix2 = VectorUtils.create();
		transformDeltaX(scaleX);
	}

	/** Called after the room set has been created. */
	protected void createRooms() {}
	
	private void onCreate() {
		createRooms();
	}
	
	private void updateRooms() {
		long newDate = stageModel.getDay().getDayStart();
		long x = TimeUtil.getDayDelta(lastDate, newDate);
		// Rooms are re-initialised at most once per day; a call within the same day returns here.
		if(x == 0) return;
		
		lastDate = newDate;
		
		stageModel.getDay().getSunRiseSetTime();
		ArrayList<Room> rooms = roomSet.getRooms();
		int n = rooms.size();
		Room room;
		int type;
		for(int i = 0; i < n; i++) {
			room = rooms.get(i);
			type = room.type;
			// Type 1 rooms get random wake and sleep hours, while type 2 rooms copy the hours
			// stored on the room.
			if (type == 1) {
				initDayRoom(room);
			}
			else if(type == 2) {
				initNightRoom(room);	
			} else {
				Log2.severe("Unexpected room type: " + room.type);
			}
		}
	}
	
	private void updateHour() {
		float y = stageModel.moment.getLocalRealHour();
		roomSet.setTime(y);
	}
	
	private void updateAll() {
		updateRooms();
		applyMatrices();
		updateHour();
	}
	
	private void applyMatrices() {
		stageModel.fillColor(matrix1, widthMeters);
		stageModel.fillColorForType(matrix2, widthMeters, "light");
		
		boolean isNight = stageModel.light.isDark();
		float brightness = stageModel.light.getBrightness();
		
		DisplayObject awningClip = getContainer().findDob("awning");
		if(awningClip != null) {
			((DisplayObjectContainer)awningClip).setTouchChildren(false);
			awningClip.setColorTransform(matrix1);
		}
		
		DisplayObject neonClip = getContainer().findDob("neon");
		if(neonClip != null) {
			applyLight(neonClip, matrix1, matrix2, isNight);
		}
		
		
		// Also stores the brightness that each RoomLight reads back through getScale() and
		// compares with its threshold.
		roomSet.update(matrix1, matrix2, brightness);
		
		DisplayObject snowClip = roomSet.getSnowClip();
		if(snowClip != null) {
			float[] snowMatrix = snowClip.getColorTransform();
			stageModel.fillColorForType(snowMatrix, widthMeters, "snow");
			snowClip.applyColorTransform();
		}
		
		onApplyLight(matrix1, matrix2, isNight);
	}
	
	private void randomizeLight(Room room) {
		RoomLight light = room.light;
		// Math.random() is in [0, 1), so the threshold falls in (0.4, 0.7]; e.g. a draw of 0.5
		// gives 0.55.
		double x = 0.7f - Math.random() * 0.3;
		light.threshold = (float)x;
	}
	
	
	private void initNightRoom(Room room) {
		RoomLight light = room.light;
		randomizeLight(room);
		light.timeWake = room.timeWake;
		light.timeSleep = room.timeSleep;
	}
	
	protected void initRoomLight(Room room) {
		RoomLight light = room.light;
		// Wake falls between 6 and 10; a sleep draw such as 24.5 wraps to 0.5, just past midnight.
		light.timeWake = RandomUtil.randomInRange(wakeRange) % 24;
		light.timeSleep = RandomUtil.randomInRange(sleepRange) % 24;
		// About one room in twenty ignores the wake/sleep hours.
		light.ignoreTime = Math.random() < 0.05f;
	}
	
	
	private void initDayRoom(Room room) {
		randomizeLight(room);
		initRoomLight(room);
	}
	
	@Override
	protected void onUpdate(StageChanges changes) {
		if(changes.all) {
			MomentModelDelta delta = changes.delta;
			if(delta != null) {
				LocationDelta ld = delta.location;
				if(ld != null) {
					// A location switch clears lastDate so that updateAll re-initialises the rooms
					// for the new place.
					if(ld.switched) lastDate = 0;
				}
			}
			updateAll();
		} else {
			if(changes.day) updateRooms();
			if(changes.light) applyMatrices();
			if(changes.delta != null && changes.delta.moment) updateHour();
		}
		
	}
	
	protected void onApplyLight(float[] matrix1, float[] matrix2, boolean isNight) {}
	
	@Override
	protected void doAttach() {
		DisplayObjectContainer rootClip = getContainer();
		roomSet.layerName = rootClip.name;
		roomSet.scale = widthMeters;
		roomSet.attachClip(rootClip);
		roomSet.setPaused(!isPlay());
		// Clearing lastDate lets the first updateAll treat the day as new and initialise every
		// room.
		lastDate = 0;
		updateAll();
	}

	@Override
	protected void doDetach() {
		roomSet.stop();
	}

	@Override
	protected void doDispose() {
		roomSet.dispose();
		roomSet = null;
	}

	@Override
	protected void doInit() {
		transformDeltaX(widthMeters);
		// The set has to exist before createRooms() runs.
		roomSet = new RoomSet(this);
		onCreate();
	}
	
	protected void applyLight(DisplayObject dob, float[] dayMatrix, float[] nightMatrix, boolean isNight) {
		// A container with children is expected to hold 'day' and 'night' clips, of which only the
		// one matching isNight is shown and tinted; any other object gets the chosen matrix copied
		// into its own color transform.
		if(dob instanceof DisplayObjectContainer && ((DisplayObjectContainer)dob).getChildren().size() != 0) {
			DisplayObjectContainer contClip = (DisplayObjectContainer)dob;
			DisplayObject dayClip = contClip.findDob("day");
			if(dayClip == null) Log2.severe("day is null");
			dayClip.setVisible3(!isNight);
			if(dayClip.isVisible()) dayClip.setColorTransform(dayMatrix);
			DisplayObject nightClip = contClip.findDob("night");
			nightClip.setVisible3(isNight);
			if(nightClip.isVisible()) nightClip.setColorTransform(nightMatrix);
		} else {
			float[] m = dob.getColorTransform();
			VectorUtils.copy(isNight ? nightMatrix : dayMatrix, m);
			dob.applyColorTransform();
		}
	}
	
	@Override
	protected void doPlay(boolean value) {
		roomSet.setPaused(value);
	}
}
