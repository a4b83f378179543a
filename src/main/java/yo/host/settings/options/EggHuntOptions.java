/*
 * Saves and restores the egg hunt's state in the "eggHunt" node of the options. read applies the
 * stored state onto an existing EggCollection and never creates eggs. write rebuilds the node from
 * the collection and replaces the whole egg list each time.
 */
package yo.host.settings.options;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.core.json.JsonHelper;
import scene.egg.EggCollection;
import scene.egg.EggSpot;
import yo.lib.model.repository.Options;

/**
 * The egg hunt's found eggs and unlock flag, in the "eggHunt" node of the options.
 */
public final class EggHuntOptions {
	private EggHuntOptions() {
	}

	public static void read(EggCollection eggs) {
		JSONObject json = JsonHelper.getJsonObject(Options.getRead().getJson(), "eggHunt");
		// With nothing stored, the collection keeps the state it already has.
		if (json == null) {
			return;
		}
		// A saved unlock carries over; a saved lock leaves the date's unlock (HostController.createStage) in place.
		if (JsonHelper.getBoolean(json, "unlocked", false)) eggs.setUnlocked(true);
		JSONArray array = json.optJSONArray("eggs");
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject eggJson = array.optJSONObject(i);
			int index = JsonHelper.getInt(eggJson, "id", -1);
			// The id is the egg's position in the collection, and ids outside it are skipped: with
			// five eggs, an id of 7, or a missing id read as -1, is ignored.
			if (index >= 0 && index < eggs.getEggs().size()) {
				eggs.getEgg(index).readJson(eggJson);
			}
		}
	}

	/**
	 * Writes to the options tree; the caller saves.
	 */
	public static void write(EggCollection eggs) {
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), "eggHunt", true);
		JsonHelper.putBoolean(json, "unlocked", eggs.isUnlocked());
		// A fresh array on each write, so the saved list always mirrors the collection as it is
		// now.
		JSONArray array = new JSONArray();
		for (EggSpot egg : eggs.getEggs()) {
			JSONObject eggJson = new JSONObject();
			egg.writeJson(eggJson);
			array.put(eggJson);
		}
		JsonHelper.put(json, "eggs", array);
	}
}
