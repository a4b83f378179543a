/*
 * Holds a thunderstorm weather part as a presence flag and a float rate on top of the base data
 * entity, and moves them between three JSON forms: org.json objects through toJson and
 * reflectJson(JSONObject), kotlinx JsonObject maps through fillMap and reflectJson(JsonObject),
 * and the kotlinx serializer in Companion. Each reader lets the base entity read its own fields
 * first and then sets have and rate. Each writer lets the base write first, except
 * Companion.serialize, which puts the base keys after its own. setContent copies another
 * instance's base part first and then its two fields.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.core.json.JsonHelper;

import kotlin.jvm.internal.FloatCompanionObject;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.descriptors.SerialDescriptor;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * Weather part for thunderstorms: whether one is present and a rate, which stays NaN-like (the
 * default float value from FloatCompanionObject.INSTANCE) until set.
 */
public final class Thunderstorm extends YoDataEntity {
	/**
	 * Companion itself implements KSerializer, so this one instance both names the class's
	 * serializer and does the encoding and decoding.
	 */
	public static final Companion Companion = new Companion(null);
	private boolean have;
	private float rate = FloatCompanionObject.INSTANCE.getNaN();

	public Thunderstorm() {
		// A fresh instance starts with the inherited error set to "notProvided"; clear() here
		// resets only have and rate after super.clear().
		this.error = "notProvided";
	}

	@Override
	public void clear() {
		super.clear();
		this.have = false;
		// Matches the field initializers, and NaN is how toString and Companion.serialize
		// recognise an unset rate and leave it out.
		this.rate = FloatCompanionObject.INSTANCE.getNaN();
	}

	@Override
	public void fillMap(Map<String, JsonElement> map) {
		super.fillMap(map);
		// have goes in with false as its extra default argument; rate, which may be NaN, is passed
		// without one.
		JsonUtils.Companion.putBoolean(map, "have", this.have, false);
		JsonUtils.Companion.putFloat(map, "rate", this.rate);
	}

	public final float getRate() {
		return this.rate;
	}

	public final boolean have() {
		return this.have;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// A null object leaves have false, but a present object without the key yields true,
		// because true is the default given to getBoolean: {"rate":2} gives have=true, while null
		// gives have=false.
		this.have = false;
		if (json != null) {
			this.have = JsonHelper.getBoolean(json, "have", true);
		}
		this.rate = JsonHelper.getFloat(json, "rate");
	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		super.reflectJson(jsonObject);
		// Same rule as the org.json reader: a null object keeps have false, and a present object
		// missing the key gives true.
		boolean haveValue = false;
		this.have = false;
		if (jsonObject != null) {
			haveValue = JsonUtils.Companion.getBoolean(jsonObject, "have", true);
		}
		this.have = haveValue;
		this.rate = JsonUtils.Companion.getFloat(jsonObject, "rate");
	}

	public final void setContent(Thunderstorm thunderstorm) {
		// The base part is taken through setDataEntity first, then have and rate are read straight
		// from the other instance, which must therefore be non-null.
		super.setDataEntity(thunderstorm);
		this.have = thunderstorm.have;
		this.rate = thunderstorm.rate;
	}

	public final void setRate(float rate) {
		this.rate = rate;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putBoolean(json, "have", this.have);
		// The float is widened to double because the org.json helper here takes a double.
		JsonHelper.putDouble(json, "rate", (double) this.rate);
		return json;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("have=");
		stringBuilder.append(have());
		// An unset (NaN) rate is left out, so an empty part prints as "have=false" and one with
		// rate 2.5 as "have=true, rate=2.5".
		if (!Float.isNaN(this.rate)) {
			stringBuilder.append(", rate=");
			stringBuilder.append(this.rate);
		}
		String text = stringBuilder.toString();
		return text;
	}

	public static final class Companion implements KSerializer<Thunderstorm> {

		private static final SerialDescriptor $$serialDesc;

		static {
			// Four optional elements in index order error, source, have and rate; the first two
			// belong to the base entity, and the true flag marks each one optional.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Thunderstorm", null, 4);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("have", true);
			descriptor.addElement("rate", true);
			$$serialDesc = descriptor;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public Thunderstorm patch(Decoder decoder, Thunderstorm old) {
			throw null;
		}

		public final KSerializer<Thunderstorm> serializer() {
			return this;
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Thunderstorm deserialize(Decoder decoder) {
			// Only the Json format is supported: any other decoder, or a JSON value that is not an
			// object, raises SerializationException.
			JsonDecoder input = (JsonDecoder) (!(decoder instanceof JsonDecoder) ? null : decoder);
			if (input == null) {
				throw new SerializationException("This class can be loaded only by Json");
			} else {
				JsonElement serializableObject = input.decodeJsonElement();
				JsonObject jsonObject = (JsonObject) (!(serializableObject instanceof JsonObject) ? null : serializableObject);
				if (jsonObject == null) {
					throw new SerializationException("Expected JsonObject");
				} else {
					Thunderstorm result = new Thunderstorm();
					JsonDecoder inputJson = (JsonDecoder) decoder;
					// Base fields are read from the same object first; have and rate are decoded
					// only when their keys exist, so a missing key leaves have false and rate NaN
					// from the constructor.
					result.deserialize(inputJson, jsonObject);
					JsonElement value = jsonObject.get("have");
					if (value != null) {
						result.have = ((Boolean) inputJson.getJson().decodeFromJsonElement((DeserializationStrategy) BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), value)).booleanValue();
					}
					value = jsonObject.get("rate");
					if (value != null) {
						result.setRate(((Number) inputJson.getJson().decodeFromJsonElement((DeserializationStrategy) BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), value)).floatValue());
					}
					return result;
				}
			}
		}

		@Override
		public void serialize(Encoder encoder, Thunderstorm value) {
			JsonEncoder output = (JsonEncoder) (!(encoder instanceof JsonEncoder) ? null : encoder);
			if (output == null) {
				throw new SerializationException("This class can be saved only by Json");
			} else {
				Map<String, JsonElement> mutableMap = new LinkedHashMap<>();
				// have is written only when true and rate only when not NaN, so a part in its
				// default state encodes to just the base entity's keys.
				if (value.have()) {
					JsonEncoder encoderJson = (JsonEncoder) encoder;
					BooleanCompanionObject booleanCompanion = BooleanCompanionObject.INSTANCE;
					mutableMap.put("have", encoderJson.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(booleanCompanion), Boolean.valueOf(value.have())));
				}
				if (!Float.isNaN(value.getRate())) {
					JsonEncoder encoderJson = (JsonEncoder) encoder;
					FloatCompanionObject floatCompanion = FloatCompanionObject.INSTANCE;
					mutableMap.put("rate", encoderJson.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(floatCompanion), Float.valueOf(value.getRate())));
				}
				// fields of the base entity are added after the own ones
				for (Map.Entry<String, JsonElement> element : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), value)).entrySet()) {
					// put keeps a key's first position but replaces its value, so a base key with
					// the same name as an own key would overwrite the own value.
					mutableMap.put((String) element.getKey(), (JsonElement) element.getValue());
				}
				output.encodeJsonElement(new JsonObject(mutableMap));
			}
		}
	}
}
