/*
 * Plain model of one showcase landscape; isPremium is boxed, so an absent value stays distinct
 * from false.
 */
package yo.lib.model.landscape.api.showcase.model;

/**
 * A photo landscape of a showcase group. isPremium is null where the group's flag applies; views
 * names the extra views the landscape has, such as "night".
 */
public class ShowcaseLandscapeInfo {
	public int id;
	public String name;
	public long downloads;
	public Boolean isPremium;
	public String[] views;
}
