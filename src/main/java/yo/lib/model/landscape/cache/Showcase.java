/*
 * Joins the cached showcase row with its group rows as ShowcaseDao_Impl assembles them. It also
 * turns server groups into rows and version texts into times. The groups keep the order the DAO
 * returns them in.
 */
package yo.lib.model.landscape.cache;

import com.google.gson.Gson;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;

/**
 * The cached showcase with its groups, in the server's order.
 */
public class Showcase {
	public ShowcaseEntity entity;
	public List<GroupEntity> groups = new ArrayList<>();

	/**
	 * The server's version timestamp (an ISO-8601 instant such as "2024-05-01T10:00:00Z") in
	 * milliseconds; 0 for null or an unreadable text.
	 */
	public static long getTimeFromString(String timestamp) {
		// A null and an empty text both give 0 before any parsing is tried.
		if (timestamp == null || timestamp.isEmpty()) {
			return 0;
		}
		try {
			// For example, "1970-01-01T00:00:01Z" gives 1000, while a text Instant.parse cannot
			// read throws and becomes 0.
			return Instant.parse(timestamp).toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The version of the cached showcase in milliseconds. */
	public long getVersionUpdateTime() {
		// A missing entity also yields 0.
		return getTimeFromString(entity == null ? null : entity.versionTimestamp);
	}

	/**
	 * A group entity of the showcase for a server group, with its JSON and no local info yet.
	 */
	public static GroupEntity convertToGroupEntity(ShowcaseGroupInfo group, long showcaseId) {
		GroupEntity entity = new GroupEntity();
		entity.groupId = group.id;
		entity.showcaseId = showcaseId;
		entity.serverInfo = group;
		// serverJson holds this group alone, so the group can be parsed back without the
		// showcase's JSON.
		entity.serverJson = new Gson().toJson(group);
		return entity;
	}

	@Override
	public String toString() {
		return "Showcase{groups=" + groups.size() + ", version=" + (entity == null ? null : entity.versionTimestamp) + "}";
	}
}
