/*
 * Represents the water part of the weather model as the base data entity plus one nested YoNumber
 * for the swimming temperature. Every read and write handles the base fields first and then hands
 * the nested value to YoNumber's own reflectJson, toJson, toJsonObject or serializer under the key
 * "swimmingTemperature". Companion is the kotlinx serializer; it works only with Json and writes
 * the temperature before the base keys.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.core.json.JsonHelper;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonElementKt;
import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoNumber;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Water extends YoDataEntity {
	public static final Companion Companion = new Companion(null);
	/**
	 * Public and mutable: clear, setContent and reflectJson work on this object in place, while
	 * Companion.deserialize assigns a newly decoded one.
	 */
	public YoNumber swimmingTemperature = new YoNumber();

	@Override
	public void clear() {
		super.clear();
		// The nested number is cleared along with the base fields, so no old temperature remains.
		this.swimmingTemperature.clear();
	}

	@Override
	public void fillMap(Map<String, JsonElement> map) {
		super.fillMap(map);
		// The temperature is stored as a nested object built by YoNumber.toJsonObject, not as a
		// bare number.
		JsonUtils.Companion.putJsonObject(map, "swimmingTemperature", this.swimmingTemperature.toJsonObject());
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Whatever getJsonObject returns for the key, including for an absent key, is passed
		// straight to YoNumber.reflectJson.
		JSONObject temperatureJson = JsonHelper.getJsonObject(json, "swimmingTemperature");
		this.swimmingTemperature.reflectJson(temperatureJson);
	}

	public final void setContent(Water p) {
		super.setDataEntity(p);
		// The field keeps its own YoNumber object; setNumber is called on it with the other
		// instance's number, instead of sharing the reference.
		this.swimmingTemperature.setNumber(p.swimmingTemperature);
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = super.toJson();
		JsonHelper.putJsonObject(result, "swimmingTemperature", this.swimmingTemperature.toJson());
		return result;
	}

	@Override
	public String toString() {
		// Two spaces separate the label from the number's toString, and a newline ends the text.
		String result = "swimmingTemperature  " + this.swimmingTemperature + "\n";
		return result;
	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		super.reflectJson(jsonObject);
		// Mirrors the org.json reader for kotlinx JsonObject input, with the same key and the same
		// hand-off to YoNumber.
		JsonObject temperatureObject = JsonUtils.Companion.getJsonObject(jsonObject, "swimmingTemperature");
		this.swimmingTemperature.reflectJson(temperatureObject);
	}

	public static final class Companion implements KSerializer<Water> {

		private static final SerialDescriptor $$serialDesc;

		static {
			// Three optional elements: the base error and source, then swimmingTemperature.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Water", null, 3);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("swimmingTemperature", true);
			$$serialDesc = descriptor;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public Water patch(Decoder decoder, Water old) {
			throw null;
		}

		public final KSerializer<Water> serializer() {
			return this;
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Water deserialize(Decoder decoder) {
			JsonDecoder json = (JsonDecoder) (!(decoder instanceof JsonDecoder) ? null : decoder);
			if (json == null) {
				throw new SerializationException("This class can be loaded only by Json");
			} else {
				JsonElement serializableObject = json.decodeJsonElement();
				JsonObject object = (JsonObject) (!(serializableObject instanceof JsonObject) ? null : serializableObject);
				if (object == null) {
					throw new SerializationException("Expected JsonObject");
				} else {
					Water result = new Water();
					JsonDecoder inputJson = (JsonDecoder) decoder;
					JsonObject jsonObject = object;
					// The base fields are read first. The temperature is replaced by a newly
					// decoded YoNumber only when its key exists; otherwise the one from the field
					// initializer stays.
					result.deserialize(inputJson, jsonObject);
					JsonElement value = object.get("swimmingTemperature");
					if (value != null) {
						result.swimmingTemperature = (YoNumber) inputJson.getJson().decodeFromJsonElement((DeserializationStrategy) YoNumber.Companion.serializer(), value);
					}
					return result;
				}
			}
		}

		@Override
		public void serialize(Encoder encoder, Water value) {
			JsonEncoder output = (JsonEncoder) (!(encoder instanceof JsonEncoder) ? null : encoder);
			if (output == null) {
				throw new SerializationException("This class can be saved only by Json");
			} else {
				Map<String, JsonElement> mutableMap = new LinkedHashMap<>();
				// A NaN temperature is left out, so a part without a temperature encodes to only
				// the base keys.
				if (!value.swimmingTemperature.isNan()) {
					mutableMap.put("swimmingTemperature", ((JsonEncoder) encoder).getJson().encodeToJsonElement(YoNumber.Companion.serializer(),
							value.swimmingTemperature));
				}

				// fields of the base entity are added after the own ones
				for (Map.Entry<String, JsonElement> element : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(),
						value)).entrySet()) {
					// A base key equal to "swimmingTemperature" would replace the own value while
					// keeping its first position in the map.
					mutableMap.put((String) element.getKey(), (JsonElement) element.getValue());
				}

				output.encodeJsonElement(new JsonObject(mutableMap));
			}
		}
	}
}
