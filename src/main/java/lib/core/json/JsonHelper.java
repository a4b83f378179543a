/*
 * Wraps org.json so that lookups on a null object or a missing key give null or a default instead
 * of throwing. The typed getters read through getString, which turns any stored value into text,
 * and then parse that text. The writers go through put, which removes the key for a null value and
 * turns a JSONException into an IllegalArgumentException. Many methods are other names for the
 * same call, and findValue and getJson walk slash-separated paths with getJSONObject.
 */
package lib.core.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant helpers for reading and writing org.json objects.
 */
public final class JsonHelper {

	private JsonHelper() {
	}

	public static Object getValue(JSONObject json, String key) {
		// opt gives null for a missing key, and a key holding JSON null gives JSONObject.NULL.
		return json == null ? null : json.opt(key);
	}

	public static String getString(JSONObject json, String key) {
		return getString(json, key, null);
	}

	public static String getString(JSONObject json, String key, String defaultValue) {
		Object value = getValue(json, key);
		// JSON null counts as missing; a stored number or object comes back as its text, so 5
		// becomes "5".
		if (value == null || value == JSONObject.NULL) {
			return defaultValue;
		}
		return value.toString();
	}

	public static String getAttribute(JSONObject json, String key) {
		return getString(json, key, null);
	}

	public static String getAttribute(JSONObject json, String key, String defaultValue) {
		return getString(json, key, defaultValue);
	}

	/**
	 * A missing object, key or a value that is not a number gives NaN.
	 */
	public static float getFloat(JSONObject json, String key) {
		return getFloat(json, key, Float.NaN);
	}

	public static float getFloat(JSONObject json, String key, float defaultValue) {
		String s = getString(json, key);
		if (s == null) {
			return defaultValue;
		}
		try {
			// A number of any stored type parses, so 2 gives 2f; text that is not a number gives
			// the default.
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		String s = getString(json, key);
		if (s == null) {
			return defaultValue;
		}
		try {
			// A stored 2.5 reads as "2.5", which parseInt rejects, so a fractional value gives the
			// default.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long getLong(JSONObject json, String key, long defaultValue) {
		String s = getString(json, key);
		if (s == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		String s = getString(json, key);
		if (s == null) {
			return defaultValue;
		}
		// Any present value other than true in any letter case, such as "1" or "yes", gives false
		// rather than the default.
		return "true".equalsIgnoreCase(s);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return getBoolean(json, key, false);
	}

	/**
	 * The child object under key; with create, a missing child is added and returned.
	 */
	public static JSONObject getJSONObject(JSONObject json, String key, boolean create) {
		if (json == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (!create) {
			return null;
		}
		// Any value under the key that is not an object is overwritten by this new empty object.
		JSONObject child = new JSONObject();
		put(json, key, child);
		return child;
	}

	public static JSONObject getJsonObject(JSONObject json, String key, boolean create) {
		return getJSONObject(json, key, create);
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return getJSONObject(json, key, false);
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return getJSONObject(json, key, false);
	}

	public static JSONObject getOrCreateObject(JSONObject json, String key, boolean create) {
		return getJSONObject(json, key, create);
	}

	/**
	 * A null value removes the key.
	 */
	public static void put(JSONObject json, String key, Object value) {
		try {
			if (value == null) {
				json.remove(key);
			} else {
				json.put(key, value);
			}
		} catch (JSONException e) {
			// org.json throws JSONException for a NaN or infinite number, so such values surface
			// here as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public static void putString(JSONObject json, String key, String value) {
		put(json, key, value);
	}

	public static void putJSONObject(JSONObject json, String key, JSONObject value) {
		put(json, key, value);
	}

	public static void putJsonObject(JSONObject json, String key, JSONObject value) {
		put(json, key, value);
	}

	public static void putJson(JSONObject json, String key, JSONObject value) {
		put(json, key, value);
	}

	public static void putArray(JSONObject json, String key, JSONArray value) {
		put(json, key, value);
	}

	/**
	 * NaN removes the key.
	 */
	public static void putDouble(JSONObject json, String key, double value) {
		// An infinite value is still passed to put and is rejected there.
		put(json, key, Double.isNaN(value) ? null : Double.valueOf(value));
	}

	public static void putInt(JSONObject json, String key, int value) {
		put(json, key, Integer.valueOf(value));
	}

	public static void putBoolean(JSONObject json, String key, boolean value) {
		put(json, key, Boolean.valueOf(value));
	}

	public static void setBoolean(JSONObject json, String key, boolean value) {
		put(json, key, Boolean.valueOf(value));
	}

	public static void setLong(JSONObject json, String key, long value) {
		put(json, key, Long.valueOf(value));
	}

	public static String toJsonString(JSONObject json) {
		// A null object gives the text null, as JSON writes it.
		return json == null ? "null" : json.toString();
	}

	/** The object's json text (see toJsonString). */
	public static String stringify(JSONObject json) {
		return toJsonString(json);
	}

	public static JSONObject getNode(JSONObject json, String key, boolean create) {
		return getJSONObject(json, key, create);
	}

	public static JSONObject ensureNode(JSONObject json, String key) {
		return getJSONObject(json, key, true);
	}

	public static void putNode(JSONObject json, String key, JSONObject node) {
		put(json, key, node);
	}

	public static void setString(JSONObject json, String key, String value) {
		put(json, key, value);
	}

	public static void remove(JSONObject json, String key) {
		// Unlike put, this method ignores a null object.
		if (json != null) {
			json.remove(key);
		}
	}

	/**
	 * The value at a slash-separated path ("locations/location"), or null.
	 */
	public static Object findValue(JSONObject json, String path) {
		String[] keys = path.split("/");
		// Every key but the last must name an object; a missing or non-object step makes json
		// null, and every later lookup then gives null.
		for (int i = 0; i < keys.length - 1; i++) {
			json = getJSONObject(json, keys[i], false);
		}
		Object value = getValue(json, keys[keys.length - 1]);
		return value == JSONObject.NULL ? null : value;
	}

	public static JSONObject findNode(JSONObject json, String path) {
		Object value = findValue(json, path);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public static JSONArray findArray(JSONObject json, String path) {
		Object value = findValue(json, path);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/** The object at a slash-separated path; with create, missing objects on the way are added. */
	public static JSONObject getJson(JSONObject json, String path, boolean create) {
		// Every segment must be an object. With create, "a/b" on {} builds {"a":{"b":{}}} and
		// returns the inner object, replacing any non-object value on the way. Without create, the
		// first missing step gives null.
		for (String key : path.split("/")) {
			json = getJSONObject(json, key, create);
		}
		return json;
	}

	public static JSONObject getJson(JSONObject json, String path) {
		return getJson(json, path, false);
	}

	/** The object as indented text, for reports. */
	public static String formatJson(JSONObject json) {
		try {
			// Indents by two spaces; if that fails, the compact form is returned.
			return json.toString(2);
		} catch (JSONException e) {
			return json.toString();
		}
	}

	public static JSONObject findJson(JSONObject json, String path) {
		return findNode(json, path);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return getArray(json, key, false);
	}

	/**
	 * Follows getJSONObject's rules for arrays: with create, a value under the key that is not an
	 * array is overwritten.
	 */
	public static JSONArray getArray(JSONObject json, String key, boolean create) {
		if (json == null) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (!create) {
			return null;
		}
		JSONArray array = new JSONArray();
		put(json, key, array);
		return array;
	}

	public static String getAttr(JSONObject json, String key) {
		return getAttribute(json, key);
	}

	/** Writes the object to the stream as UTF-8 JSON. */
	public static void write(java.io.OutputStream os, JSONObject json) {
		try {
			// The stream is flushed but left open, and an IOException is rethrown unchecked.
			os.write(json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			os.flush();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a UTF-8 JSON object from the stream; a stream that holds none throws. */
	public static JSONObject read(java.io.InputStream is) throws java.io.IOException, JSONException {
		// Decodes whatever StreamUtil.readBytes returns as UTF-8 before parsing it.
		return new JSONObject(new String(platform.io.util.StreamUtil.readBytes(is), java.nio.charset.StandardCharsets.UTF_8));
	}
}
