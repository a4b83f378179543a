/*
 * Plain holder for the single cached showcase row; its public fields are set and read directly,
 * with no checks of their own.
 */
package yo.lib.model.landscape.cache;

/**
 * The cached showcase row: the server's showcase JSON, its version and group count, and when the
 * version was last checked.
 */
public class ShowcaseEntity {
	/** There is one showcase; its id is 1. */
	public long id = 1;
	public String serverJson;
	public String versionTimestamp;
	public int groupCount;
	public long versionCheckTimestamp;
	public boolean isFirstLoad;
}
