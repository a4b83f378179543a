/*
 * Holds a time zone and either live mode, where every read takes TimeUtil.now(), or a fixed GMT
 * time. Setters only mark the moment as changed. apply() clears that mark and dispatches a single
 * "change" event, so several setters followed by one apply give one event. Local time is the GMT
 * time plus TimeUtil's offset for the zone, and the day, hour and weekend helpers all work from
 * that local time.
 */
package rs.lib.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.TimeUtil;

/**
 * A moment in time at a place: live (now, moving on) or a chosen time. Changes are gathered and
 * dispatched on {@link #onChange} by {@link #apply()}. Local times are counted as in
 * {@link TimeUtil}.
 */
public class Moment {
	public final Signal<Event> onChange = new Signal<>();
	private float timeZone;
	private boolean live = true;
	/**
	 * The fixed GMT time in ms; it is used only while the moment is not live.
	 */
	private long gmt;
	/**
	 * Set by each setter that changes something and cleared by apply(), which is the only place
	 * onChange is dispatched.
	 */
	private boolean changed;
	private boolean localLock;

	public float getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(float timeZone) {
		if (this.timeZone == timeZone) {
			return;
		}
		// The local time is read under the old zone so that a locked fixed moment can keep it:
		// 12:00 local at +1h stays 12:00 at +3h, and its GMT time moves two hours earlier. Without
		// the lock the GMT time stays and the local time shifts.
		long local = getLocalTime();
		this.timeZone = timeZone;
		// A locked moment keeps its local time when it moves to another time zone.
		if (localLock && !live) gmt = local - TimeUtil.getTimeZoneOffset(timeZone);
		changed = true;
	}

	public void setLocalLock(boolean value) {
		localLock = value;
	}

	public boolean isLive() {
		return live;
	}

	public boolean isNow() {
		return live;
	}

	public void switchToLive() {
		if (live) {
			return;
		}
		live = true;
		changed = true;
	}

	/** Switches to live and applies. */
	public void goLive() {
		switchToLive();
		apply();
	}

	/** The GMT time of the moment. */
	public long getGmt() {
		// A live moment stores no time, so each call reads the clock afresh.
		return live ? TimeUtil.now() : gmt;
	}

	/** The local time of the moment, in its time zone. */
	public long getTime() {
		return getLocalTime();
	}

	public long getTimeMillis() {
		return getGmt();
	}

	/** The moment's time now (GMT ms): the current time when live, else the chosen one. */
	public long getCurrentTimeMs() {
		return getGmt();
	}

	/** The real local time now, in the moment's time zone. */
	public long getLocalRealTime() {
		return TimeUtil.getLocalNow(timeZone);
	}

	public long getLocalTime() {
		return getGmt() + TimeUtil.getTimeZoneOffset(timeZone);
	}

	public long getLocalTimeMs() {
		return getLocalTime();
	}

	/** Fixes the moment at the local time, no longer live. */
	public void setLocalTimeMs(long local) {
		long t = local - TimeUtil.getTimeZoneOffset(timeZone);
		// Setting the same fixed time again does nothing and leaves no change pending.
		if (!live && gmt == t) {
			return;
		}
		live = false;
		gmt = t;
		changed = true;
	}

	/** Moves the moment to the day of the local time, at the same time of day. */
	public void setLocalDay(long local) {
		// floorMod keeps the time of day in [0, DAY) even for negative local times. With the
		// moment at 14:30, the result is 14:30 on the day of local.
		setLocalTimeMs(TimeUtil.trimToDay(local) + Math.floorMod(getLocalTime(), TimeUtil.DAY));
	}

	/** The start of the local day. */
	public long getLocalDay() {
		return TimeUtil.trimToDay(getLocalTime());
	}

	public long getDayStart() {
		return getLocalDay();
	}

	public boolean isToday() {
		return getLocalDay() == TimeUtil.trimToDay(TimeUtil.getLocalNow(timeZone));
	}

	/** The local hour of the day with its fraction. */
	public float getLocalRealHour() {
		return TimeUtil.hourOfDay(getLocalTime());
	}

	/** Fixes the moment at the hour of its local day. */
	public void setLocalRealHour(float hour) {
		// The result is rounded to whole ms: 6.5 gives 06:30 of the local day, and hours past 24
		// run into the next day.
		setLocalTimeMs(getLocalDay() + Math.round(hour * TimeUtil.HOUR));
	}

	/** Takes the other's time zone and time (live or fixed) and applies. */
	public void assign(Moment other) {
		// Nothing happens when the zone and liveness match and, for fixed moments, the GMT time
		// matches too. A live moment's stored gmt is copied along but is not used while it stays
		// live.
		if (timeZone == other.timeZone && live == other.live && (live || gmt == other.gmt)) {
			return;
		}
		timeZone = other.timeZone;
		live = other.live;
		gmt = other.gmt;
		changed = true;
		// This apply also dispatches any changes left pending by earlier setters, all in the same
		// event.
		apply();
	}

	/** Dispatches the changes made since the last apply. */
	public void apply() {
		if (!changed) {
			return;
		}
		// The mark is cleared before dispatching, so a listener that changes the moment and calls
		// apply gets its own event instead of losing it.
		changed = false;
		onChange.dispatch(new Event("change"));
	}

	/** A live moment has moved on: its listeners hear of it. */
	public void refresh() {
		// A fixed moment has not moved, so it dispatches only when a change is already pending.
		if (live) {
			changed = true;
		}
		apply();
	}

	/** Saturday or Sunday, by the local date. */
	public boolean isWeekend() {
		int day = TimeUtil.getDayOfWeek(getLocalTime());
		return day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY;
	}

	/** Back to live (now); apply() tells the listeners. */
	public void reset() {
		switchToLive();
	}
}
