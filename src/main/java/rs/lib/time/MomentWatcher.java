/*
 * Keeps a timer aimed at the next local midnight of the moment's time zone. It dispatches "change"
 * on changedSignal when that timer fires, when TimeUtil.onDayChange fires, or when the App's
 * onChange fires, and each of these also re-aims the timer. Changes to the moment only re-aim the
 * timer, never dispatch. Without an App instance, only midnight and day-change events are heard.
 * dispose() detaches every listener.
 */
package rs.lib.time;

import engine.core.App;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;

/**
 * Tells when the real clock moves the moment's "today": at each local midnight of the moment's
 * time zone, on the device's date change and when the clock, time zone or time format is set.
 */
public class MomentWatcher {
	public final Signal<Event> changedSignal = new Signal<>();
	private final Moment moment;
	/**
	 * The schedule() call in the constructor replaces this initial DAY delay.
	 */
	private final Timer midnightTimer = new Timer(TimeUtil.DAY);
	/**
	 * The zone the timer was last aimed for; onMomentChange compares the moment's zone against it.
	 */
	private float timeZone;
	private final EventListener<Event> midnightListener = e -> {
		schedule();
		dispatch();
	};
	private final EventListener<Event> clockListener = e -> {
		schedule();
		dispatch();
	};
	private final EventListener<Event> momentListener = e -> onMomentChange();

	public MomentWatcher(Moment moment) {
		this.moment = moment;
		midnightTimer.getOnTick().add(midnightListener);
		moment.onChange.add(momentListener);
		TimeUtil.onDayChange.add(clockListener);
		if (App.getInstance() != null) App.getInstance().onChange.add(clockListener);
		schedule();
	}

	/** Sets the timer to the next local midnight of the moment's time zone. */
	private void schedule() {
		timeZone = moment.getTimeZone();
		long now = TimeUtil.getLocalNow(timeZone);
		// The delay is the time to the next local midnight, in (0, DAY]: at 23:59:30 local it is
		// 30000 ms. The 1 ms floor keeps the delay from ever being zero.
		long delay = TimeUtil.trimToDay(now) + TimeUtil.DAY - now;
		midnightTimer.stop();
		midnightTimer.setDelay(Math.max(1, delay));
		midnightTimer.start();
	}

	/** A moment moved to another time zone has another midnight. */
	private void onMomentChange() {
		// Only a change of zone moves midnight, so time changes of the moment are ignored here.
		if (moment.getTimeZone() != timeZone) schedule();
	}

	private void dispatch() {
		changedSignal.dispatch(new Event("change"));
	}

	public void dispose() {
		midnightTimer.getOnTick().remove(midnightListener);
		midnightTimer.dispose();
		moment.onChange.remove(momentListener);
		TimeUtil.onDayChange.remove(clockListener);
		if (App.getInstance() != null) App.getInstance().onChange.remove(clockListener);
		// This also clears the watcher's own listeners, so no event is heard after dispose.
		changedSignal.removeAll();
	}
}
