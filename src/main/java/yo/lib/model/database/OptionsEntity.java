/*
 * Plain row holder that OptionsDao_Impl reads and writes.
 */
package yo.lib.model.database;

/**
 * One row of the options table: the options JSON text under its id.
 */
public class OptionsEntity {
	public int id;
	public String json;
}
