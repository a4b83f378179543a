/*
 * Keeps two inspector flags in the "inspector" node. Both getters read the read tree and fall back
 * to a default, while put creates the node in the write tree, stores the flag and invalidates the
 * write tree.
 */
package yo.host.settings.prefs;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The inspector's preferences, in the "inspector" node of the options: whether the user left it
 * open (it opens when it may: the default), and whether the user ever swiped its pages.
 */
public final class SoundPlayer {
	private static final String NODE = "inspector";
	private static final String OPEN = "open";
	private static final String SWIPED = "swiped";

	private SoundPlayer() {
	}

	/** The inspector is to be shown open (the user did not close it last). */
	public static boolean isAvailable() {
		// The flag defaults to true, so the inspector shows open until setOpen(false) is stored.
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), NODE), OPEN, true);
	}

	public static void setOpen(boolean value) {
		put(OPEN, value);
	}

	public static boolean isSwiped() {
		return JsonHelper.getBoolean(JsonHelper.getJsonObject(Options.getRead().getJson(), NODE), SWIPED, false);
	}

	/** The user swiped the inspector's pages: remembered once. */
	public static void onSwipe() {
		// The check first means that repeated swipes write and invalidate only once, on the first
		// swipe.
		if (isSwiped()) {
			return;
		}
		put(SWIPED, true);
	}

	private static void put(String key, boolean value) {
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), NODE, true);
		JsonHelper.put(json, key, value);
		Options.getWrite().invalidate();
	}
}
