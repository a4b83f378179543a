/*
 * Data access for the location_info table: bulk insert, deletion by ids, and reading every row.
 */
package yo.lib.model.location.database;

import java.util.List;

public interface LocationInfoDao {
	void insertAll(LocationInfoEntity... entities);

	void deleteByIds(List<String> ids);

	List<LocationInfoEntity> getAll();
}
