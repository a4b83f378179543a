/*
 * Holds a link as url, text and short text strings and converts it to and from JSON. readJson
 * fills all three from a kotlinx JsonObject, while toJson and toJsonObject write the same three
 * keys in the same order for org.json and kotlinx respectively.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;

import lib.core.json.JsonHelper;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;
import kotlinx.serialization.json.JsonElement;

public final class WeatherLink {
	/**
	 * shortText has no accessor: it is set only by readJson and appears only in the JSON output
	 * and in toString.
	 */
	private String shortText;
	private String text;
	private String url;

	public final String getText() {
		return this.text;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void readJson(JsonObject json) {
		// A null object first sets all three fields to null.
		if (json == null) {
			this.url = null;
			this.text = null;
			this.shortText = null;
		}

		this.url = JsonUtils.Companion.getString(json, "url");
		this.text = JsonUtils.Companion.getString(json, "text");
		this.shortText = JsonUtils.Companion.getString(json, "shortText");
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonHelper.putString(json, "url", this.url);
		JsonHelper.putString(json, "text", this.text);
		JsonHelper.putString(json, "shortText", this.shortText);
		return json;
	}

	public final JsonObject toJsonObject() {
		LinkedHashMap<String, JsonElement> map = new LinkedHashMap<>();
		JsonUtils.Companion.putString(map, "url", this.url);
		JsonUtils.Companion.putString(map, "text", this.text);
		JsonUtils.Companion.putString(map, "shortText", this.shortText);
		return new JsonObject(map);
	}

	@Override
	public String toString() {
		// String concatenation turns a null field into the word null inside the quotes, for
		// example url="null".
		return "url=\"" + this.url + "\", text=\"" + this.text + "\", shortText=\"" + this.shortText + "\"";
	}
}
