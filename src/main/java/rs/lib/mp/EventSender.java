/*
 * Copies params so that removing "name" leaves the caller's map intact. A missing or null name
 * throws even for streams other than Tracking.DEFAULT; events on those other streams are otherwise
 * dropped.
 */
package rs.lib.mp;

import java.util.HashMap;
import java.util.Map;

import lib.core.Tracking;

/** Sends an analytics event described by its params: "name" is the event's name, the rest its params. */
public final class EventSender {
	public static void send(Tracking stream, Map<String, String> params) {
		Map<String, String> rest = new HashMap<>(params);
		String name = rest.remove("name");
		if (name == null) throw new IllegalArgumentException("event without a name: " + params);
		if (stream == Tracking.DEFAULT) Analytics.logEvent(name, rest);
	}
}
