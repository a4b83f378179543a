/*
 * Holds a cafe's chairs and table groups and tracks whether the local hour lies within its open
 * hours, dispatching changed whenever that flips. Callers pick chairs with takeChair, read a
 * weekday light curve and a weather check, and hide table vases by season. The constructor
 * subscribes to stage changes, attach and detach bracket each scene attachment, and dispose must
 * run last to unsubscribe.
 */
package app.landscape.cafe;

import java.util.ArrayList;

import app.core.time.StageChanges;
import app.landscape.actors.Placement;
import app.landscape.actors.StreetLife;
import app.landscape.room.Room;

import engine.core.Gradient;
import engine.core.GradientPoint;
import engine.core.Log2;
import lib.core.FloatRange;
import rs.lib.mp.event.Signal;
import rs.lib.mp.event.DataEvent;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;
import rs.lib.util.ObjectUtil;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;

public class CafeSeats {
	public Signal changed = new Signal<>();
	/**
	 * 30 to 60 seconds, in milliseconds.
	 */
	public FloatRange delayTimer = new FloatRange(30 * 1000, 60 * 1000);
	public String tableName = null;
	private Room weatherParams = null;
	/**
	 * Open hours passed to TimeUtil.isInRange as start 9 and end 1; pushParams writes them into
	 * the room as wake and sleep times.
	 */
	public float dayStart = 9;
	public float dayEnd = 1;
	private boolean daytime = false;
	private ArrayList<ChairGroup> tableGroups = new ArrayList();
	private ArrayList<CafeChairLocation> chairs = new ArrayList();
	private StreetLife scene;

	/**
	 * Day changes re-push the open hours; changed fires only when the daytime flag actually flips,
	 * not on every stage change.
	 */
	private final EventListener seasonListener = new EventListener<Event>() {
		@Override
		public void onEvent (Event event) {
			StageChanges changes = (StageChanges)((DataEvent)event).data;
			if (changes.day) {
				applyParams();
			}

			boolean daytime = isDaytime();
			if (CafeSeats.this.daytime != daytime) {
				CafeSeats.this.daytime = daytime;
				changed.dispatch(null);
			}
		}
	};

	public CafeSeats(StreetLife scene) {
		this.scene = scene;
		scene.getStageModel().changeEvents.add(seasonListener);
		// Initial value, so the first later change compares against the real state.
		daytime = isDaytime();
	}

	public boolean isDaytime() {
		return TimeUtil.isInRange(scene.getStageModel().moment.getLocalRealHour(), dayStart, dayEnd);
	}

	private int countOccupied() {
		int count = 0;
		int n = chairs.size();
		for (int i = 0; i < n; i++) {
			CafeChairLocation chairLocation = chairs.get(i);
			if (chairLocation.occupant != null) {
				count++;
			}
		}
		return count;
	}

	private void applyParams() {
		if (weatherParams != null) {
			pushParams();
		}
	}

	private void pushParams() {
		weatherParams.timeSleep = dayEnd;
		weatherParams.timeWake = dayStart;
	}

	/**
	 * Weekdays 5, 6 and 0 pick the friday, saturday and sunday curves, other days the default; at
	 * hour 13 the default curve gives 0.7.
	 */
	public float getLightLevel() {
		MomentModel momentModel = scene.getStageModel().model;
		int weekDay = momentModel.day.getWeekDay();
		Gradient lightCurve = defaultCurve;
		if (weekDay == 5) {
			lightCurve = fridayCurve;
		} else if (weekDay == 6) {
			lightCurve = saturdayCurve;
		} else if (weekDay == 0) {
			lightCurve = sundayCurve;
		}

		return (Float)lightCurve.get(momentModel.moment.getLocalRealHour());
	}

	public int getChairCount() {
		return chairs.size();
	}

	public CafeChairLocation[] getFirstTwoChairs() {
		return new CafeChairLocation[]{chairs.get(1), chairs.get(2)};
	}

	/**
	 * Any rain or hail, or a feels-like temperature below -5, makes it uncomfortable; exactly -5
	 * still counts as comfortable.
	 */
	public boolean isComfortableWeather() {
		MomentWeather weather = scene.getStageModel().getWeather();
		float t = weather.feelsLikeTemperature.safeValue;
		Precipitation precipitation = weather.sky.precipitation;
		return !precipitation.isRain() && !precipitation.isHail() && !(t < -5.0F);
	}

	/**
	 * The cached flag from the last check, unlike isDaytime, which reads the hour now.
	 */
	public boolean isDaytimeNow() {
		return daytime;
	}

	public void resetChairs() {
		int n = chairs.size();
		for (int i = 0; i < n; i++) {
			CafeChairLocation chairLocation = chairs.get(i);
			chairLocation.setActive(false);
		}
	}

	/** The street life is attached: the open hours are read, the table vases dealt again for the season. */
	public void attach() {
		applyParams();
		daytime = isDaytime();
		randomizeVases();
	}

	/** The street life is detached: its actors are gone, so every chair is free. */
	public void detach() {
		resetChairs();
	}

	public void dispose() {
		scene.getStageModel().changeEvents.remove(seasonListener);
		scene = null;
	}

	public void randomizeVases() {
		DisplayObjectContainer stage = scene.getContainer();
		// With a table name, table groups are looked up inside that display rather than the whole
		// container.
		if (tableName != null) {
			stage = (DisplayObjectContainer)stage.findDob(tableName);
		}

		String season = scene.getStageModel().getDay().getSeasonId();
		boolean flowersNeeded = !ObjectUtil.areEqual(season, SeasonMap.SEASON_WINTER) && !ObjectUtil.areEqual(season, SeasonMap.SEASON_NAKED);
		int n = tableGroups.size();
		for (int i = 0; i < n; i++) {
			ChairGroup chairGroup = tableGroups.get(i);
			DisplayObjectContainer tableMc = (DisplayObjectContainer)stage.findDob(chairGroup.name);
			if (tableMc == null) {
				Log2.error("tableMc is null");
			}

			DisplayObject vase = tableMc.findDob("vase");
			// Vases are only hidden: always in winter or the naked season, otherwise each with a
			// 10% chance.
			if (!flowersNeeded || Math.random() < 0.1) {
				vase.setVisible3(false);
			}
		}
	}

	public void setParams(Room weatherParams) {
		// The same room again is ignored, so values are pushed only when the room changes.
		if (this.weatherParams == weatherParams) {
			return;
		}

		this.weatherParams = weatherParams;
		pushParams();
	}

	public void addGroup(ChairGroup group) {
		tableGroups.add(group);
	}

	public void addChair(CafeChairLocation behavior) {
		chairs.add(behavior);
		// Each chair is also registered with the street life as a placement.
		scene.registerPlacement((Placement) behavior);
	}

	public CafeChairLocation takeChair(boolean excludeOccupied) {
		if (!excludeOccupied) {
			// Any chair, occupied or not; the list must not be empty.
			return chairs.get((int)(chairs.size() * Math.random()));
		}

		int occupied = countOccupied();
		int unoccupied = chairs.size() - occupied;
		// Null when every chair is taken.
		if (unoccupied == 0) {
			return null;
		}

		// Picks the n-th free chair: with chairs 0 and 3 of five occupied and a random 0.7,
		// chairIndex is 2, chairs 1 and 2 count it down to 0, and chair 4 is returned.
		int chairIndex = (int)(unoccupied * Math.random());

		int n = chairs.size();
		for (int c = 0; c < n; c++) {
			CafeChairLocation behavior = chairs.get(c);
			if (behavior.occupant != null) {
				continue;
			}

			if (chairIndex == 0) {
				return behavior;
			}
			chairIndex--;
		}
		Log2.error("randomiseChair(), unexpected code reach");
		return null;
	}

	private static final Gradient defaultCurve = new Gradient(new GradientPoint[]{new GradientPoint(0, 0f),
		new GradientPoint(7, 0f), new GradientPoint(8, 0.2f), new GradientPoint(12, 0.2f), new GradientPoint(13, 0.7f), new GradientPoint(15, 0.7f),
		new GradientPoint(16, 0.2f), new GradientPoint(18, 0.5f), new GradientPoint(20, 0.7f), new GradientPoint(23, 0.2f)});

	private static final Gradient fridayCurve = new Gradient(new GradientPoint[]{new GradientPoint(2, 0f),
		new GradientPoint(8, 0.2f), new GradientPoint(12, 0.2f), new GradientPoint(13, 0.7f), new GradientPoint(15, 0.7f), new GradientPoint(16, 0.2f),
		new GradientPoint(17, 0.2f), new GradientPoint(18, 0.7f), new GradientPoint(20, 1f), new GradientPoint(22, 1f),
		new GradientPoint(23, 0.5f)});

	private static final Gradient saturdayCurve = new Gradient(new GradientPoint[]{new GradientPoint(2, 0f),
		new GradientPoint(7, 0f), new GradientPoint(8, 0.2f), new GradientPoint(12, 0.5f), new GradientPoint(18, 0.7f), new GradientPoint(20, 1f),
		new GradientPoint(22, 1f), new GradientPoint(23, 0.5f)});

	private static final Gradient sundayCurve = new Gradient(new GradientPoint[]{new GradientPoint(0, 0f),
		new GradientPoint(7, 0f), new GradientPoint(8, 0.2f), new GradientPoint(12, 0.5f), new GradientPoint(18, 0.5f),
		new GradientPoint(20, 0.2f)});
}
