/*
 * Model of the server's showcase answer, with a helper that indexes its groups by id.
 */
package yo.lib.model.landscape.api.showcase.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The landscape server's showcase: its version, the number of groups and the groups themselves
 * (a version-only answer leaves the groups out).
 */
public class ServerShowcaseInfo {
	public String versionTimestamp;
	public int totalGroupCount;
	public List<ShowcaseGroupInfo> groups;

	/** The groups by their id. */
	public Map<Long, ShowcaseGroupInfo> groupMap() {
		// Each call builds a new map, and when groups share an id, the one listed last wins.
		Map<Long, ShowcaseGroupInfo> map = new HashMap<>();
		for (ShowcaseGroupInfo group : groups) {
			map.put(group.id, group);
		}
		return map;
	}
}
