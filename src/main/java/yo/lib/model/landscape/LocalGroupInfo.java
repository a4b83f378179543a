/*
 * Plain flags that ShowcaseDao_Impl stores with each group in showcase_group.
 */
package yo.lib.model.landscape;

/**
 * What the device knows about a showcase group: when it arrived, whether it is new and whether
 * the user was told about it.
 */
public class LocalGroupInfo {
	public long timestamp;
	public boolean isNew;
	public boolean isNotified;
}
