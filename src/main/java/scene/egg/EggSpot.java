/*
 * One hunt egg with display colors, a region name and a found flag, which it writes to and reads
 * from JSON.
 */
package scene.egg;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.event.Signal;

public class EggSpot {
	public Signal listeners = new Signal<>();

	public int mainColor = 0xffffffff;
	public int spotColor;
	public boolean spotsVisible;
	public String regionName = null;

	private int index = -1;
	private EggCollection owner;
	private boolean found = false;

	public EggSpot (EggCollection collection, int index) {
		owner = collection;
		this.index = index;

		// Registers itself in the collection's list at its own index, so eggs must be built in
		// index order.
		collection.getEggs().add(index, this);
	}

	public int getIndex () {
		return index;
	}

	public boolean isFound () {
		return found;
	}

	public void setFound (boolean value) {
		if (found == value) return;

		found = value;
		// The collection's signals fire before this egg's listeners.
		if (found) owner.dispatchFound(this);

		listeners.dispatch(null);
	}

	public void writeJson (JSONObject jo) {
		JsonHelper.putInt(jo, "id", getIndex());
		JsonHelper.putBoolean(jo, "found", isFound());
	}

	public void readJson (JSONObject jo) {
		// Only found is read back; a missing key counts as false and clears the egg.
		setFound(JsonHelper.getBoolean(jo, "found", false));
	}
}
