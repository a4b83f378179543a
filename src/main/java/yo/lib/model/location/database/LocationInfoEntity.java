/*
 * Plain row holder with public fields, filled by LocationInfoSaveTask and by the DAO's reads.
 */
package yo.lib.model.location.database;

/**
 * One row of the location_info table: a location info's ServerLocationInfo JSON under its
 * normalized id.
 */
public class LocationInfoEntity {
	public String locationId;
	public String serverJson;
}
