/*
 * Decides whether the snowman and garland decorations should show, based on the stage moment, the
 * season, the location and the model's active flag, and signals each change. setModel subscribes
 * to the model's change events and evaluates right away; later day or full changes re-evaluate.
 * Each flag dispatches its signal only when its value flips, so listeners get transitions rather
 * than repeats. dispose unsubscribes and drops the model, after which updateVisibility must not be
 * called.
 */
package yo.lib.gl.stage.landscape.seasonal;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Signal;

import app.core.time.StageChanges;
import app.core.time.YoStageModel;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.TimeUtil;

import yo.lib.model.location.climate.SeasonMap;

public class SeasonalDecorVisibility {
	static {
		// result is not used
		TimeUtil.makeDate(2020, 3, 30);
	}

	/**
	 * Static override: every instance shows both decorations on its next update.
	 */
	public static boolean forceVisible = false;
	private YoStageModel model;
	private EventListener modelListener = (EventListener<Event>)(event) -> {
		StageChanges changes = (StageChanges)((DataEvent)event).data;
		if (changes.all || changes.day) {
			updateVisibility();
		}
	};

	private boolean snowmanVisible = false;
	private boolean garlandsVisible = false;
	public Signal snowmanVisibleChanged = new Signal<>();
	public Signal garlandsVisibleChanged = new Signal<>();

	public SeasonalDecorVisibility(YoStageModel model) {
		this.setModel(model);
	}

	public void dispose() {
		if (this.model == null) {
			return;
		}
		this.model.changeEvents.remove(this.modelListener);
		this.model = null;
	}

	public boolean isSnowmanVisible() {
		return this.snowmanVisible;
	}

	public boolean isGarlandsVisible() {
		return this.garlandsVisible;
	}

	public void updateVisibility() {
		// Without location info, both flags keep their current values.
		if (this.model.getLocation().getInfo() == null) {
			return;
		}
		boolean isActive = this.model.isActive();
		long dateTime = this.model.moment.getTime();
		// local time is computed but not used
		long localTime = TimeUtil.toLocalTime(dateTime, TimeUtil.getTimeZoneOffset(this.model.moment.getTimeZone()));
		long endDate = SeasonDates.snowmanEndDate;
		// Locations whose info reports isCis end the period at garlandsEndDate instead of
		// snowmanEndDate.
		if (this.model.getLocation().getInfo().isCis()) {
			endDate = SeasonDates.garlandsEndDate;
		}
		boolean isAfterStartDate = TimeUtil.compareDates(dateTime, SeasonDates.snowmanStartDate, false) >= 0;
		boolean isBeforeEndDate = TimeUtil.compareDates(dateTime, endDate, false) <= 0;
		boolean isBeforeEarlyWinter = TimeUtil.compareDates(dateTime, SeasonDates.earlyWinterDate, false) <= 0;
		boolean isWinter = this.model.getDay().getSeasonId().equals(SeasonMap.SEASON_WINTER);
		// The snowman needs an active model, the winter season, and a moment on or after the start
		// date or on or before the early winter date.
		boolean shouldShowSnowman = isActive && isWinter && (isAfterStartDate || isBeforeEarlyWinter);
		if (SeasonalDecorVisibility.forceVisible) {
			shouldShowSnowman = true;
		}
		if (this.snowmanVisible != shouldShowSnowman) {
			this.snowmanVisible = shouldShowSnowman;
			Event e = new Event("snowmanVisibleChange");
			this.snowmanVisibleChanged.dispatch(e);
		}
		// Unlike the snowman, the garlands do not require the winter season.
		boolean shouldShowGarlands = isActive && (isAfterStartDate || isBeforeEndDate);
		if (SeasonalDecorVisibility.forceVisible) {
			shouldShowGarlands = true;
		}
		if (this.garlandsVisible != shouldShowGarlands) {
			this.garlandsVisible = shouldShowGarlands;
			Event e = new Event("garlandsVisibleChange");
			this.garlandsVisibleChanged.dispatch(e);
		}
	}

	public void setModel(YoStageModel model) {
		this.model = model;
		// A null model leaves this object without a subscription or an evaluation.
		if (model == null) {
			return;
		}
		this.model.changeEvents.add(this.modelListener);
		this.updateVisibility();
	}
}
