/*
 * Keeps a weather-dependent number of yachts on the sea during daytime hours. A TimeSchedule built
 * from the day's sunrise and sunset switches between wake and sleep. On each switch and each day
 * update the target count is recomputed, and if either the wake state or the count changed, all
 * yachts are disposed and the full count is respawned scattered. While awake and below the count,
 * a timer whose delay shrinks with wind and count adds yachts entering from an edge, and finished
 * yachts are replaced. doInit must create the schedule before attach uses it.
 */
package app.landscape.seaside;

import java.util.ArrayList;

import app.core.time.StageChanges;

import rs.lib.mp.astro.SunRiseSetTime;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.time.TimeSchedule;
import rs.lib.time.TimeScheduleEntry;
import rs.lib.util.MathUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.weather.model.MomentWeather;

public class YachtManager extends LandscapePart {
	
	private EventListener yachtTickHandler = (EventListener<Event>) e -> {
		YachtPart si = createRandomYacht();
		if (si != null) {
			si.resetSailing();
		}
		scheduleSpawn();
	};

	private TimeSchedule clock;
	
	private EventListener clockListener = (EventListener<Event>) e -> {
		onClockUpdate();
	};
	private boolean wakeActive = false;

	private int yachtCount;

	private Timer yachtTimer = new Timer(1000, 1);

	private YachtPart createRandomYacht() {
		return createYacht(-1);
	}

	/**
	 * An unknown temperature counts as 10. At or below 0, or during a thunderstorm, no yachts
	 * sail; otherwise the 1–30 range maps onto 1–7 and is rounded.
	 */
	private int computeYachtCount() {
		MomentWeather mw = getStageModel().getWeather();
		float temp = mw.temperature.getValue();
		temp = Float.isNaN(temp) ? 10 : temp;
		if (temp <= 0) return 0;
		int count = Math.round(MathUtil.map(temp, 1, 30, 1, 7));
		count = mw.sky.thunderstorm.have() ? 0 : count;
		return count;
	}

	private boolean isWakeTime() {
		// A zero count keeps the manager asleep even in daylight.
		boolean wake = ObjectUtil.equal(clock.getValue(), "wake") && yachtCount != 0;
		return wake;
	}

	private int randomVariant () {
		float rnd = (float)Math.random();
		// Variant 2 is picked 20% of the time, variant 1 40% and variant 0 40%. These index the
		// first three specs: the normal channel and the first two steep layers.
		if (rnd < 0.2f) {
			return 2;
		}
		else if (rnd < 0.6f) {
			return 1;
		}
		else {
			return 0;
		}
	}

	private void spawnYachts() {
		int count = yachtCount;
		for(int i = 0; i < count; i++) {
			YachtPart si = createRandomYacht();
			if (si != null) {
				si.startYacht(true);
			}
		}
	}

	private void onClockUpdate() {
		boolean isWakeChanged = false;
		boolean wake = isWakeTime();
		if (wakeActive != wake) {
			wakeActive = wake;
			isWakeChanged = true;
		}
		boolean countChanged = false;
		int newCount = computeYachtCount();
		if (yachtCount != newCount) {
			yachtCount = newCount;
			countChanged = true;
		}
		// Rebuilding from scratch keeps the yacht set consistent with the new count instead of
		// trimming or topping it up.
		if (isWakeChanged || countChanged) {
			disposeChildren();
			if (wakeActive) {
				spawnYachts();
			}
			scheduleSpawn();
		}
	}

	private void scheduleSpawn() {
		// Spawning runs only while playing, awake and below the target count.
		boolean playing = getLandscape().isPlaying() && wakeActive && yachtCount > myChildren.size();
		yachtTimer.stop();
		if (!playing) return;
		float scaleFactor = getViewScale();
		// The delay grows as wind falls. With getWindSpeed 0.8 and scale 1 it is 62.5 s, then
		// 62500 ms, and with three yachts about 20833 ms.
		float delay = 1 / Math.abs(getWindSpeed() * scaleFactor) * 50;
		
		delay *= 1000;
		delay /= yachtCount;
		yachtTimer.setDelay((long)delay);
		yachtTimer.reset();
		yachtTimer.start();
	}

	float getWindSpeed() {
		float windSpeed = getStageModel().getSignedWindSpeed();
		// Raises any wind weaker than 4 to magnitude 4, keeping its sign; a wind of exactly 0
		// becomes -4.
		if (Math.abs(windSpeed) < 4) {
			if (windSpeed > 0) {
				windSpeed = 4;
			} else {
				windSpeed = -4;
			}
		}
		// Squares the magnitude and keeps the sign: 4 gives 0.8 and -10 gives -5.
		windSpeed = windSpeed * Math.abs(windSpeed) * 0.05f;
		return windSpeed;
	}

	public SeaScene getSeaScene() {
		return (SeaScene)parent;
	}

	@Override
	protected void onUpdate(StageChanges ctx) {
		if (ctx.all || ctx.day) {
			updateSunTimes();
			onClockUpdate();
		}
	}

	private void updateSunTimes() {
		SunRiseSetTime sun = getStageModel().getDay().getSunRiseSetTime();
		long sunrise = sun.getRiseTime();
		long sunset = sun.getSetTime();
		ArrayList<TimeScheduleEntry> intervals = new ArrayList();
		// A zero rise or set time leaves the schedule empty.
		if (sunrise != 0 && sunset != 0) {
			// Sleep starts one hour after the sunset hour, and wake starts at the sunrise hour.
			float sleepEnd = (float) (TimeUtil.getHours(sunset) + 1);
			TimeScheduleEntry sleepInterval = new TimeScheduleEntry(sleepEnd, "sleep");
			intervals.add(sleepInterval);
			float wakeStart = (float) TimeUtil.getHours(sunrise);
			TimeScheduleEntry wakeInterval = new TimeScheduleEntry(wakeStart, "wake");
			intervals.add(wakeInterval);
		}
		clock.setEntries(intervals);
	}

	@Override
	protected void doAttach() {
		// Order matters here: the schedule entries and the count must exist before isWakeTime
		// reads them.
		updateSunTimes();
		yachtCount = computeYachtCount();
		wakeActive = isWakeTime();
		if (wakeActive) {
			spawnYachts();
		}
		clock.onChange.add(clockListener);
		yachtTimer.getOnTick().add(yachtTickHandler);
		scheduleSpawn();
	}

	@Override
	protected void doPlay(boolean b) {
		scheduleSpawn();
	}

	@Override
	protected void doDetach() {
		disposeChildren();
		clock.onChange.remove(clockListener);
		yachtTimer.getOnTick().remove(yachtTickHandler);
		yachtTimer.stop();
	}

	void onYachtFinish(YachtPart si) {
		si.dispose();
		// A finished yacht is replaced by one entering from the edge only while the manager is
		// below the count.
		if (yachtCount > myChildren.size()) {
			YachtPart yacht = createRandomYacht();
			if (yacht != null) {
				yacht.resetSailing();
			}
		}
	}
	
	@Override
	protected void doDispose() {
		if (clock != null) {
			clock.dispose();
		}
	}
	
	@Override
	protected void doInit() {
		clock = new TimeSchedule(getStageModel().moment);
	}

	@Override
	protected boolean isPathMatch(String path) {
		if (ObjectUtil.equal(path, "q")) {
			YachtPart wc = createYacht(-1);
			if (wc != null) {
				wc.resetSailing();
			}
			return true;
		}
		return false;
	}

	private YachtPart createYacht(int variantIndex_) {
		int variantIndex = variantIndex_ == -1 ? randomVariant() : variantIndex_;
		YachtPart si = new YachtPart(variantIndex);
		addChild(si);
		if (si.displayObject == null) {
			removeChild(si);
			si = null;
		}
		return si;
	}

}
