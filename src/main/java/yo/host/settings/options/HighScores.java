/*
 * Keeps the game's values in the "games" node. Getters read the read tree and fall back to a
 * default when the node is absent. Setters go through write, which creates the node in the write
 * tree and then invalidates it.
 */
package yo.host.settings.options;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The football game's high score, hint and reward flags, in the "games" node of the options.
 */
public final class HighScores {
	private HighScores() {
	}

	private static JSONObject read() {
		return JsonHelper.getJsonObject(Options.getRead().getJson(), "games");
	}

	private static void write(String key, Object value) {
		JsonHelper.put(JsonHelper.getJsonObject(Options.getWrite().getJson(), "games", true), key, value);
		Options.getWrite().invalidate();
	}

	public static long getHighScore() {
		JSONObject json = read();
		return json == null ? 0 : json.optLong("highScore", 0);
	}

	/**
	 * Stores the value as given, with no comparison to the old score, so a caller that keeps only
	 * higher scores must compare with getHighScore first.
	 */
	public static void setHighScore(long value) {
		write("highScore", value);
	}

	public static boolean isHintShown() {
		return JsonHelper.getBoolean(read(), "hintShown", false);
	}

	/**
	 * Both flags are only ever set to true here; nothing in this class clears them.
	 */
	public static void setHintShown() {
		write("hintShown", true);
	}

	public static boolean isRewardGiven() {
		return JsonHelper.getBoolean(read(), "rewardGiven", false);
	}

	public static void setRewardGiven() {
		write("rewardGiven", true);
	}
}
