/*
 * Parses JSON text with one shared Gson; the TypeToken overload keeps generic types, such as a
 * list of some class.
 */
package yo.lib.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Reads JSON text into objects with one shared Gson.
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String text, Class<T> type) {
		return gson.fromJson(text, type);
	}

	public static <T> T fromJson(String text, TypeToken<T> type) {
		return gson.fromJson(text, type.getType());
	}
}
