package yo.lib.model.landscape.cache;

/**
 * Cache interface: one read of the whole showcase and two writes that replace rows.
 */
public interface ShowcaseDao {
	/** The showcase and its groups, null when none is cached. */
	Showcase getShowcaseWithGroups();

	/** Writes the showcase row, replacing the stored one. */
	void update(ShowcaseEntity entity);

	/** Writes a group row, replacing the stored one. */
	void update(GroupEntity entity);
}
