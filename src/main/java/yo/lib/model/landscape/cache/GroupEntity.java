/*
 * Row holder for showcase_group as ShowcaseDao_Impl reads and writes it; groupId is unique in that
 * table.
 */
package yo.lib.model.landscape.cache;

import yo.lib.model.landscape.LocalGroupInfo;
import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;

/**
 * A cached showcase group: the server's group (as JSON, parsed into serverInfo when read) and the
 * local info about it.
 */
public class GroupEntity {
	public long groupId;
	public long showcaseId;
	/** The group's JSON; empty where the showcase's JSON holds the groups. */
	public String serverJson;
	/** Not stored: restored from serverJson or from the showcase's JSON. */
	public ShowcaseGroupInfo serverInfo;
	/**
	 * This starts as a new object, so localInfo is never null after construction, and a new group
	 * has timestamp 0 with both flags false.
	 */
	public LocalGroupInfo localInfo = new LocalGroupInfo();

	@Override
	public String toString() {
		return "GroupEntity{groupId=" + groupId + ", showcaseId=" + showcaseId + "}";
	}
}
