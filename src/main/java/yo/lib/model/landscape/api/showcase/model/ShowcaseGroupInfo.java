/*
 * Plain fields filled from one showcase group in the server's JSON.
 */
package yo.lib.model.landscape.api.showcase.model;

import java.util.List;

/** A showcase group as the server sends it: its title and its landscapes. */
public class ShowcaseGroupInfo {
	public long id;
	public String name;
	public boolean isPremium;
	public List<ShowcaseLandscapeInfo> landscapes;
}
