/*
 * Reads and writes rows of the options table by their integer id.
 */
package yo.lib.model.database;

public interface OptionsDao {
	OptionsEntity get(int id);

	void insert(OptionsEntity entity);
}
