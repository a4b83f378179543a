/*
 * Listens to a Moment's onChange and recomputes the value whenever the moment changes, the entries
 * change or the moment is swapped. It dispatches only when the value differs from before.
 * dispose() sets the moment to null, which detaches the listener and resets the value to null.
 */
package rs.lib.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

/**
 * The value of a daily schedule at a moment's local time: the value of the last entry at or before
 * the hour, the day's last entry before the first one. onChange tells when the value changes.
 */
public class TimeSchedule {
	public final Signal<Event> onChange = new Signal<>();
	private final List<TimeScheduleEntry> entries = new ArrayList<>();
	private final EventListener<Event> momentListener = e -> update();
	private Moment moment;
	private String value;

	public TimeSchedule() {
	}

	public TimeSchedule(Moment moment) {
		setMoment(moment);
	}

	public void setMoment(Moment moment) {
		if (this.moment != null) {
			this.moment.onChange.remove(momentListener);
		}
		this.moment = moment;
		if (moment != null) {
			moment.onChange.add(momentListener);
		}
		update();
	}

	public void setEntries(List<TimeScheduleEntry> list) {
		entries.clear();
		entries.addAll(list);
		// Entries are sorted by hour so the scan can stop at the first later entry. The sort is
		// stable, so among entries with equal hours the later one in the list wins.
		Collections.sort(entries, (a, b) -> Float.compare(a.hour, b.hour));
		update();
	}

	public String getValue() {
		return value;
	}

	public void dispose() {
		setMoment(null);
	}

	private void update() {
		String v = null;
		if (moment != null && !entries.isEmpty()) {
			float hour = moment.getLocalRealHour();
			// Starting from the last entry covers hours before the first one. With 6 → "day" and
			// 20 → "night", hour 3 gives "night" and hour 12 gives "day". An entry at exactly the
			// current hour applies.
			v = entries.get(entries.size() - 1).value;
			for (TimeScheduleEntry entry : entries) {
				if (entry.hour > hour) {
					break;
				}
				v = entry.value;
			}
		}
		if (v == null ? value == null : v.equals(value)) {
			return;
		}
		value = v;
		onChange.dispatch(new Event(Event.Companion.getChange()));
	}
}
