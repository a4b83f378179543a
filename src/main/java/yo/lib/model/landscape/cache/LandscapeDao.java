/*
 * Reads all cached landscape rows, inserts several at once, or deletes one.
 */
package yo.lib.model.landscape.cache;

import java.util.List;

public interface LandscapeDao {
	List<LandscapeInfoEntity> getAll();

	void insertAll(LandscapeInfoEntity... entities);

	void delete(LandscapeInfoEntity entity);
}
