/*
 * Holds fixed boolean flags in a map that the constructor fills. getBoolean answers false for any
 * key not in the map, so an unknown flag reads as off. isTraceDisabled reads one of these flags.
 */
package yo.host.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Flags a remote config service would deliver. No service is joined, so the defaults answer.
 */
public class RemoteConfig {
	private final Map<String, Boolean> booleans = new HashMap<>();

	public RemoteConfig() {
		booleans.put("schedule_downloads_when_foreground_service_2", true);
		booleans.put("purge_appdata", true);
		booleans.put("wallpaper_full_screen_default", false);
		booleans.put("trace_disabled", false);
	}

	public boolean getBoolean(String key) {
		Boolean value = booleans.get(key);
		return value != null && value;
	}

	public boolean isTraceDisabled() {
		return getBoolean("trace_disabled");
	}
}
