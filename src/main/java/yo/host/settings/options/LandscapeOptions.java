/*
 * Stores landscape screen state, prompt switches, tutorial flags, a folder Uri, a selection
 * counter and a favourites list in the "landscape" node. node(create) chooses the tree: getters
 * read the read tree and get null when the node is absent, while writers create the node in the
 * write tree. Most writers go through set, which invalidates the write tree afterwards. Each
 * Prompt keeps its own sub-node, named by its key, under the same node.
 */
package yo.host.settings.options;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * Options of the landscape screen and its prompts, in the "landscape" node of the options.
 */
public final class LandscapeOptions {
	private static final String NODE = "landscape";

	public static final Prompt alarmPrompt = new Prompt("alarmPrompt");
	public static final Prompt backgroundLocationPrompt = new Prompt("backgroundLocationPrompt");
	public static final Prompt storagePrompt = new Prompt("storagePrompt");

	private LandscapeOptions() {
	}

	/**
	 * A prompt the user may switch off, and when it was last shown.
	 */
	public static final class Prompt {
		private final String key;

		/**
		 * Package-private, so prompts can be created only inside this package.
		 */
		Prompt(String key) {
			this.key = key;
		}

		/**
		 * With create false, the result is null when the node or the prompt's sub-node is absent,
		 * and the getters below turn that into their defaults.
		 */
		private JSONObject json(boolean create) {
			return JsonHelper.getJsonObject(node(create), key, create);
		}

		public boolean isEnabled() {
			return JsonHelper.getBoolean(json(false), "enabled", true);
		}

		public void setEnabled(boolean value) {
			JsonHelper.put(json(true), "enabled", value);
			Options.getWrite().invalidate();
		}

		public long getLastTime() {
			JSONObject json = json(false);
			// 0 when the prompt was never recorded as shown.
			return json == null ? 0 : json.optLong("lastTime", 0);
		}

		public void setLastTime(long time) {
			JsonHelper.put(json(true), "lastTime", time);
			Options.getWrite().invalidate();
		}
	}

	private static JSONObject node(boolean create) {
		// Reading never creates a node; only writing picks the write tree and creates the node
		// there.
		return JsonHelper.getJsonObject(create ? Options.getWrite().getJson() : Options.getRead().getJson(), NODE, create);
	}

	private static void set(String key, Object value) {
		JsonHelper.put(node(true), key, value);
		Options.getWrite().invalidate();
	}

	private static long getLong(String key) {
		JSONObject json = node(false);
		// 0 for an absent node and for an absent key alike.
		return json == null ? 0 : json.optLong(key, 0);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return JsonHelper.getBoolean(node(false), key, defaultValue);
	}

	public static Uri getUri(String key) {
		String value = JsonHelper.getString(node(false), key);
		// The stored string is parsed back into a Uri; an absent key gives null.
		return value == null ? null : Uri.parse(value);
	}

	/**
	 * uri must not be null, because toString is called on it.
	 */
	public static void setUri(String key, Uri uri) {
		set(key, uri.toString());
	}

	/**
	 * Whether the landscape (the stage) is shown.
	 */
	public static boolean isVisible() {
		return getBoolean("visible", true);
	}

	/**
	 * Whether the football game's hint may show.
	 */
	public static boolean isEnabled() {
		return getBoolean("gameHint", true);
	}

	public static boolean isIndicatorOff() {
		return getBoolean("indicatorOff", false);
	}

	public static boolean isGeoMakerOffset() {
		return getBoolean("geoMakerOffset", false);
	}

	public static boolean isParallaxAvailable() {
		return getBoolean("parallaxAvailable", true);
	}

	public static void setInspectorTouchDone(boolean value) {
		set("inspectorTouchDone", value);
	}

	public static void markLandscapeCreated() {
		set("landscapeCreated", true);
	}

	/**
	 * Counts selections: the first call stores 0 + 1 = 1, the next stores 2, and so on.
	 */
	public static void onLandscapeSelected() {
		set("selectCount", getLong("selectCount") + 1);
	}

	/**
	 * Minutes between the server's clock and the device's.
	 */
	public static void setGmtCorrection(long minutes) {
		JsonHelper.put(node(true), "gmtCorrection", minutes);
	}

	/**
	 * The time the next purge is due; 0 (undefined) before the first purge.
	 */
	public static long getPurgeTime() {
		return getLong("purgeTime");
	}

	public static void setPurgeTime(long time) {
		set("purgeTime", time);
	}

	/**
	 * A linear scan; locationId must not be null, since equals is called on it. A missing node or
	 * list gives false.
	 */
	public static boolean isFavorite(String locationId) {
		JSONObject json = node(false);
		JSONArray favorites = json == null ? null : json.optJSONArray("favorites");
		if (favorites == null) {
			return false;
		}
		for (int i = 0; i < favorites.length(); i++) {
			if (locationId.equals(favorites.optString(i))) {
				return true;
			}
		}
		return false;
	}

	public static void addFavorite(String locationId) {
		// Duplicates are skipped, so each id appears only once. The array is created on the first
		// add, and new ids go to its end.
		if (isFavorite(locationId)) {
			return;
		}
		JSONObject json = node(true);
		JSONArray favorites = json.optJSONArray("favorites");
		if (favorites == null) {
			favorites = new JSONArray();
			JsonHelper.put(json, "favorites", favorites);
		}
		favorites.put(locationId);
		Options.getWrite().invalidate();
	}

	/** The touch inspector tutorial was done (the temperature was tapped). */
	public static boolean isInspectorTouchDone() {
		return getBoolean("inspectorTouchDone", false);
	}

	/** The time swipe tutorial was gone through to its end. */
	public static boolean isTimeSwipeDone() {
		return getBoolean("timeSwipeDone", false);
	}

	public static void setTimeSwipeDone(boolean value) {
		set("timeSwipeDone", value);
	}
}
