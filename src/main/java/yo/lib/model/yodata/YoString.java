/*
 * Holds one optional string value on top of the base entity's error and source fields, and moves
 * it between three JSON forms. The org.json forms are reflectJson and toJson, and the kotlinx
 * JsonObject forms are reflectJson, deserialize and fillMap. The third form is the Companion
 * serializer, which accepts only Json encoders and decoders: decoding builds a fresh instance and
 * feeds it the object through deserialize, and encoding merges "value" with the fields the base
 * entity's serializer produces. isProvided reports whether a value is present.
 */
package yo.lib.model.yodata;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.internal.SerializationConstructorMarker;

public class YoString extends YoDataEntity {
	/**
	 * Singleton that doubles as the KSerializer for this class.
	 */
	public static final Companion Companion = new Companion(null);
	/**
	 * Null means no value was provided; isProvided and toString both depend on that.
	 */
	private String value;

	@Override // yo.lib.model.yodata.YoDataEntity
	public void reflectJson(JsonObject json) {
		super.reflectJson(json);
		String str = null;
		if (json != null) {
			str = JsonUtils.getString(json, "value");
		}
		// A missing json object or missing key leaves value null, and error is cleared after the
		// base call, so any error the base read set is dropped.
		this.value = str;
		this.error = null;
	}

	public YoString() {
	}

	// Used by the generated deserializers of subclasses; bits 1, 2 and 4 mark error, source and value
	public YoString(int seenMask, String error, String source, String value, SerializationConstructorMarker marker) {
		super(seenMask, error, source, marker);
		// With seenMask 5 (bits 1 and 4) the passed value is kept; with seenMask 3 it is ignored
		// and value stays null.
		this.value = (seenMask & 4) != 0 ? value : null;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Copies value, error and source from another instance; the argument must be non-null or the
	 * intrinsic check throws.
	 */
	public final void setString(YoString yoString) {
		Intrinsics.checkNotNullParameter(yoString, "p");
		String str = yoString.value;
		this.value = str;
		this.error = null;
		this.error = yoString.error;
		this.source = yoString.source;
	}

	/**
	 * Every direct assignment of a value also clears the error.
	 */
	public final void setValue(String value) {
		this.value = value;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void reflectJson(JSONObject json) {
		String str;
		super.reflectJson(json);
		// When the helper returns null for the key, value ends up null, matching the kotlinx
		// overload.
		if (json == null || (str = JsonHelper.getString(json, "value")) == null) {
			str = null;
		}
		this.value = str;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void clear() {
		super.clear();
		this.value = null;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		// Adds "value" to the object built by the base class, so base fields and value share one
		// JSONObject.
		JsonHelper.put(json, "value", this.value);
		return json;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void deserialize(JsonDecoder decoder, JsonObject node) {
		Intrinsics.checkNotNullParameter(decoder, "decoder");
		Intrinsics.checkNotNullParameter(node, "node");
		super.deserialize(decoder, node);
		// An absent "value" key leaves the current value untouched, unlike reflectJson, which
		// resets it to null.
		JsonElement valueElement = node.get("value");
		if (valueElement != null) {
			// Decodes through the Json instance's built-in String serializer and then goes through
			// setValue, which clears error.
			setValue((String) decoder.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), valueElement));
		}
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void fillMap(Map<String, JsonElement> map) {
		Intrinsics.checkNotNullParameter(map, "map");
		super.fillMap(map);
		// Writes value into the same map the base class filled.
		JsonUtils.put(map, "value", this.value);
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public boolean isProvided() {
		return this.value != null;
	}

	public String toString() {
		String str = this.value;
		// An absent value prints as the text "null", not a Java null.
		return str != null ? str : "null";
	}

	public static final class Companion implements KSerializer<YoString> {
		private static final SerialDescriptor serialDescriptor;

		public YoString patch(Decoder decoder, YoString old) {
			Intrinsics.checkNotNullParameter(decoder, "decoder");
			Intrinsics.checkNotNullParameter(old, "old");
			throw null;
		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		@Override // KSerializer
		public SerialDescriptor getDescriptor() {
			return serialDescriptor;
		}

		public final KSerializer<YoString> serializer() {
			return Companion;
		}

		@Override // KSerializer
		public YoString deserialize(Decoder decoder) {
			Intrinsics.checkNotNullParameter(decoder, "decoder");
			// Any decoder other than a JsonDecoder is rejected with a SerializationException.
			JsonDecoder jsonDecoder = (JsonDecoder) (!(decoder instanceof JsonDecoder) ? null : decoder);
			if (jsonDecoder != null) {
				JsonElement element = jsonDecoder.decodeJsonElement();
				// A JSON element that is not an object, such as a primitive or array, leads to
				// "Expected JsonObject".
				if (!(element instanceof JsonObject)) {
					element = null;
				}
				JsonObject node = (JsonObject) element;
				if (node != null) {
					YoString yoString = new YoString();
					yoString.deserialize((JsonDecoder) decoder, node);
					return yoString;
				}
				throw new SerializationException("Expected JsonObject");
			}
			throw new SerializationException("This class can be loaded only by Json");
		}

		@Override // KSerializer
		public void serialize(Encoder encoder, YoString yoString) {
			Intrinsics.checkNotNullParameter(encoder, "encoder");
			Intrinsics.checkNotNullParameter(yoString, "value");
			JsonEncoder jsonEncoder = (JsonEncoder) (!(encoder instanceof JsonEncoder) ? null : encoder);
			if (jsonEncoder != null) {
				LinkedHashMap linkedHashMap = new LinkedHashMap();
				String value = yoString.getValue();
				// A null value omits the "value" key entirely rather than writing JSON null.
				if (value != null) {
					linkedHashMap.put("value", ((JsonEncoder) encoder).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), value));
				}
				// Base entity fields are encoded by the YoDataEntity serializer and put after
				// "value", so a base entry with the same key would replace it.
				for (Map.Entry<String, JsonElement> entry : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), yoString)).entrySet()) {
					linkedHashMap.put(entry.getKey(), entry.getValue());
				}
				jsonEncoder.encodeJsonElement(new JsonObject(linkedHashMap));
				return;
			}
			throw new SerializationException("This class can be saved only by Json");
		}

		static {
			// Declares three optional elements in the same order as the error, source and value
			// bits used by the marker constructor.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.yodata.YoString", null, 3);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("value", true);
			serialDescriptor = descriptor;
		}
	}
}
