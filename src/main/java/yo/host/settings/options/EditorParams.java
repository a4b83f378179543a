/*
 * Moves the editor's settings between the options tree's "editor" node and an Android Bundle.
 * toBundle copies what was stored into a new Bundle; apply writes a returned Bundle back key by
 * key and invalidates once at the end. Keys absent from the returned Bundle keep their stored
 * values.
 */
package yo.host.settings.options;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

import lib.core.json.JsonHelper;
import yo.lib.model.repository.Options;

/**
 * The landscape editor's settings, kept between its runs in the "editor" node of the options: the
 * editor gets them as a Bundle and hands back the ones it changed.
 */
public final class EditorParams {
	private static final String NODE = "editor";

	/**
	 * Null when nothing was kept yet.
	 */
	public Bundle toBundle() {
		JSONObject json = JsonHelper.getJsonObject(Options.getRead().getJson(), NODE);
		// An empty node is treated like a missing one, so the editor never gets an empty Bundle.
		if (json == null || json.length() == 0) {
			return null;
		}
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Number) {
				bundle.putFloat(key, ((Number) value).floatValue());
			} else if (value instanceof String) {
				bundle.putString(key, (String) value);
			}
		}
		return bundle;
	}

	/**
	 * Keeps the plain values of the bundle.
	 */
	public void apply(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		JSONObject json = JsonHelper.getJsonObject(Options.getWrite().getJson(), NODE, true);
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			// Floats and doubles go through putDouble, so toBundle reads them back as floats: 0.5f
			// is stored as 0.5 and comes back as 0.5f. Other numbers, booleans and strings are
			// stored as they are; any other Bundle value is dropped.
			if (value instanceof Float || value instanceof Double) {
				JsonHelper.putDouble(json, key, ((Number) value).doubleValue());
			} else if (value instanceof Boolean || value instanceof Number || value instanceof String) {
				JsonHelper.put(json, key, value);
			}
		}
		Options.getWrite().invalidate();
	}
}
