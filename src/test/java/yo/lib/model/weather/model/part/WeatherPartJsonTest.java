/*
 * Round-trips weather parts through JSON: a part writes itself with toJsonObject, reparse turns
 * that into text and parses it again, and reflectJson reads it into a fresh part. It also covers
 * the kotlinx serializer for Pressure and the JsonUtils path lookups and put helpers, which drop
 * absent values. There is no Robolectric runner here, so these run as plain JVM tests.
 */
package yo.lib.model.weather.model.part;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.junit.Test;

import rs.lib.mp.json.JsonUtils;
import yo.lib.model.weather.model.MomentWeather;

public class WeatherPartJsonTest {

	/**
	 * Goes through a string, so values must survive the text form and not only the in-memory
	 * object.
	 */
	private static JsonObject reparse(JsonObject ob) {
		return JsonElementKt.getJsonObject(JsonUtils.parse(JsonUtils.toJsonString(ob)));
	}

	@Test
	public void windGoesThroughJsonTextAndBack() {
		Wind wind = new Wind();
		wind.speed.setValue(5.5f);
		wind.gustsSpeed.setValue(9f);
		wind.direction.setValue(180f);
		wind.direction.variable = true;
		wind.error = null;

		Wind read = new Wind();
		read.reflectJson(reparse(wind.toJsonObject()));
		assertEquals(5.5f, read.speed.getValue(), 0f);
		assertEquals(9f, read.gustsSpeed.getValue(), 0f);
		assertEquals(180f, read.direction.getValue(), 0f);
		// The variable flag of the direction survives the round trip alongside its value.
		assertTrue(read.direction.variable);

		// no gusts in the text: the old gusts are cleared, not kept
		wind.gustsSpeed.clear();
		read.reflectJson(reparse(wind.toJsonObject()));
		assertFalse(read.gustsSpeed.isProvided());
		assertEquals(5.5f, read.speed.getValue(), 0f);
	}

	@Test
	public void absentValuesAreLeftOutAndReadAsNaN() {
		Pressure pressure = new Pressure();
		pressure.setValue(1013f);
		JsonObject ob = pressure.toJsonObject();
		// An unset trend is left out of the object rather than written.
		assertTrue(ob.containsKey("value"));
		assertFalse(ob.containsKey("trend"));
		pressure.trend = -1.5f;

		Pressure read = new Pressure();
		read.reflectJson(reparse(pressure.toJsonObject()));
		assertEquals(1013f, read.getValue(), 0f);
		assertEquals(-1.5f, read.trend, 0f);
		// valueSea was never set and reads back as NaN.
		assertTrue(Float.isNaN(read.getValueSea()));

		Thunderstorm storm = new Thunderstorm();
		storm.clear();
		storm.error = null;
		// A cleared part with no error writes nothing, so toJsonObject returns null.
		assertNull(storm.toJsonObject());
		Thunderstorm readStorm = new Thunderstorm();
		// The rate arrives as a string and is still read as a float.
		readStorm.reflectJson(reparse(JsonElementKt.getJsonObject(JsonUtils.parse("{\"have\":true,\"rate\":\"0.4\"}"))));
		assertTrue(readStorm.have());
		assertEquals(0.4f, readStorm.getRate(), 1e-6f);
	}

	@Test
	public void serializerWritesOwnAndBaseFields() {
		Pressure pressure = new Pressure();
		pressure.setValue(990f);
		pressure.trend = 2f;
		pressure.source = "station";
		// Encodes and decodes through the Pressure serializer; value, trend and source must all
		// survive.
		String text = Json.Default.encodeToString(Pressure.Companion, pressure);
		Pressure read = Json.Default.decodeFromString(Pressure.Companion, text);
		assertEquals(990f, read.getValue(), 0f);
		assertEquals(2f, read.trend, 0f);
		assertEquals("station", read.source);
	}

	@Test
	public void pathsAndRemovals() {
		JsonObject ob = JsonElementKt.getJsonObject(JsonUtils.parse("{\"sky\":{\"precipitation\":{\"mode\":\"rain\"}},\"n\":\"x\"}"));
		// Paths are slash-separated object keys; a missing step or a null root gives null.
		assertEquals("rain", JsonUtils.getString(JsonUtils.getObjectByPath(ob, "sky/precipitation"), "mode"));
		assertNull(JsonUtils.getObjectByPath(ob, "sky/clouds"));
		assertNull(JsonUtils.getObjectByPath(null, "sky"));
		// "x" is not a number, so getFloat gives NaN; getInt falls back to the default 7 for an
		// absent key.
		assertTrue(Float.isNaN(JsonUtils.getFloat(ob, "n")));
		assertEquals(7, JsonUtils.getInt(ob, "missing", 7));

		Map<String, JsonElement> map = new LinkedHashMap<>();
		// Each key is set and then overwritten with an absent value: NaN for a float, a boolean
		// equal to the given default, null for a string. Each overwrite removes the key, so the
		// map ends empty.
		JsonUtils.Companion.putFloat(map, "a", 1.5f);
		JsonUtils.Companion.putFloat(map, "a", Float.NaN);
		JsonUtils.Companion.putBoolean(map, "b", true, false);
		JsonUtils.Companion.putBoolean(map, "b", false, false);
		JsonUtils.putString(map, "c", "v");
		JsonUtils.putString(map, "c", null);
		assertTrue(map.isEmpty());
	}

	@Test
	public void aMomentWeatherReadsAnAnswerWhoseStationNodeIsNull() {
		MomentWeather weather = new MomentWeather();
		// A JSON null station node is accepted and leaves the station id null.
		weather.readJson(JsonElementKt.getJsonObject(JsonUtils.parse("{\"temperature\":{\"value\":\"20\"},\"station\":null}")));
		assertEquals(20f, weather.temperature.getValue(), 0f);
		assertNull(weather.getStationId());
	}
}
