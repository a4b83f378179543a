/*
 * Base state for data entities: an error string and a source string, where the error "notProvided"
 * marks missing data and a null error marks usable data. State is read from org.json JSONObject or
 * kotlinx JsonObject, with a null object meaning not provided, and written back through toJson or
 * fillMap. Subclasses override these and call the super version first, then add their own "value"
 * key. The nested $serializer encodes the two fields as a kotlinx structure. Subclass serializers
 * encode the object with it and copy its keys into their own JSON maps.
 */
package yo.lib.model.yodata;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.json.JsonElement;

/**
 * YoData entity is a base for the data model entities. It introduces "error" and "source" properties.
 */
public class YoDataEntity {

	/**
	 * Null means the data is valid, "notProvided" means there is none, and any other text is
	 * written out together with source.
	 */
	public String error;
	public String source;

	public final void setDataEntity(YoDataEntity other) {
		this.error = other.error;
		this.source = other.source;
	}

	/**
	 * Only the exact "notProvided" string counts as missing, so a null error or any other error
	 * text returns true.
	 */
	public boolean isProvided() {
		return !"notProvided".equals(error);
	}

	public void clear() {
		this.error = "notProvided";
		this.source = null;
	}

	public void fillMap(Map<String, JsonElement> map) {
		// Both keys are emitted only for a real error text; a null or "notProvided" error leaves
		// the map untouched, and source is never written alone.
		if (error != null && !"notProvided".equals(error)) {
			JsonUtils.Companion.putString(map, "error", error);
			JsonUtils.Companion.putString(map, "source", source);
		}
	}

	public void deserialize(JsonDecoder decoder, JsonObject obj) {
		JsonElement item = obj.get("error");
		// A missing "error" key sets error to null, which makes the entity count as provided.
		if (item != null) {
			error = decoder.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), (JsonElement) item);
		} else {
			error = null;
		}

		item = obj.get("source");
		// A missing "source" key leaves source unchanged, unlike error above.
		if (item != null) {
			source = decoder.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), (JsonElement) item);
		}
	}

	@Override
	public String toString() {
		return "YoDataEntity";
	}

	public final JsonObject toJsonObject() {
		Map<String, JsonElement> map = new LinkedHashMap<>();
		fillMap(map);
		// For the base class, an error that is null or "notProvided" leaves the map empty, and the
		// method then returns null instead of an empty object.
		if (map.isEmpty()) {
			return null;
		}
		return new JsonObject(map);
	}

	public void reflectJson(JSONObject json) {
		String str = null;
		// A null object means nothing was sent: the entity is marked not provided and source is
		// dropped.
		if (json == null) {
			error = "notProvided";
			source = null;
			return;
		}
		// A missing "error" key gives a null error, that is provided data; str only relays s
		// unchanged.
		String s = JsonHelper.getString(json, "error");
		if (s != null) {
			str = s;
		}
		error = str;
		source = JsonHelper.getString(json, "source");
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		if (error != null) {
			if (!"notProvided".equals(error)) {
				JsonHelper.putString(jsonObject, "error", error);
				JsonHelper.putString(jsonObject, "source", source);
			}
		}
		return jsonObject;
	}

	public void reflectJson(JsonObject jsonObject) {
		if (jsonObject == null) {
			error = "notProvided";
			source = null;
			return;
		}
		// Same rules as the org.json reader above: a null object means not provided, and a missing
		// "error" key gives null.
		String s = JsonUtils.Companion.getString(jsonObject, "error");
		if (s == null) {
			s = null;
		}
		error = s;
		source = JsonUtils.Companion.getString(jsonObject, "source");
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final KSerializer<YoDataEntity> serializer() {
			return $serializer.INSTANCE;
		}
	}

	public static final class $serializer implements GeneratedSerializer<YoDataEntity> {

		private static final SerialDescriptor serialDesc;

		public static final $serializer INSTANCE;

		private $serializer() {
		}

		public YoDataEntity patch(Decoder decoder, YoDataEntity old) {
			throw null;
		}

		@Override
		public KSerializer<?>[] childSerializers() {
			// One nullable String serializer for each element, in descriptor order: error at 0,
			// source at 1.
			return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE)};
		}

		@Override
		public YoDataEntity deserialize(Decoder decoder) {
			String str;
			String str2;
			String str3;
			SerialDescriptor desc = serialDesc;
			CompositeDecoder beginStructure = decoder.beginStructure(desc);
			int index = 0;
			int capturedField = 0;
			// Either all fields come in order, or each read index is recorded as a bit in capturedField
			label6:
			if (beginStructure.decodeSequentially()) {
				str2 = beginStructure.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null);
				str3 = beginStructure.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null);
				// In sequential mode both elements were read, so every bit is set and the
				// constructor keeps both strings.
				capturedField = Integer.MAX_VALUE;
			} else {
				str = null;
				str2 = null;
				while (true) {
					// The decoder returns each present element's index and -1 when the structure
					// ends.
					index = beginStructure.decodeElementIndex(desc);
					switch (index) {
						case -1: {
							str3 = str;
							break label6;
						}
						case 0: {
							// If "error" appears twice, the earlier value is passed as the old
							// value to the element decoder.
							str2 = (String) ((capturedField & 1) != 0 ? beginStructure.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, str2) : beginStructure.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null));
							capturedField |= 1;
							continue;
						}
						case 1:
							str = (String) ((capturedField & 2) != 0 ? beginStructure.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, str) : beginStructure.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null));
							capturedField |= 2;
							continue;
						default:
							// Indexes other than 0 and 1 have no field and abort decoding.
							throw new UnknownFieldException(index);
					}
				}
			}

			desc = serialDesc;
			beginStructure.endStructure(desc);
			// Only fields whose bit is set are kept; input with only "source" gives capturedField
			// 2, so error is null and source is set.
			return new YoDataEntity(capturedField, str2, str3, (SerializationConstructorMarker) null);
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return serialDesc;
		}

		@Override
		public void serialize(Encoder encoder, YoDataEntity obj) {
			SerialDescriptor desc = serialDesc;
			CompositeEncoder beginStructure = encoder.beginStructure(desc);
			YoDataEntity.write$Self(obj, beginStructure, desc);
			beginStructure.endStructure(desc);
		}

		static {
			// INSTANCE is created before the descriptor because the descriptor takes it as its
			// generated serializer.
			INSTANCE = new $serializer();
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.yodata.YoDataEntity", INSTANCE, 2);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			serialDesc = descriptor;
		}
	}

	public static final Companion Companion = new Companion(null);

	public static KSerializer<YoDataEntity> serializer() {
		return Companion.serializer();
	}

	public static final void write$Self(YoDataEntity self, CompositeEncoder output, SerialDescriptor serialDesc) {
		// Null fields are skipped unless the encoder is configured to encode default values.
		if (self.error != null || output.shouldEncodeElementDefault(serialDesc, 0)) {
			output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.error);
		}

		if (self.source != null || output.shouldEncodeElementDefault(serialDesc, 1)) {
			output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.source);
		}
	}

	// Bit 1 of items marks a read "error", bit 2 a read "source"
	public YoDataEntity(int items, String error, String source, SerializationConstructorMarker serializationConstructorMarker) {
		// A field whose bit is clear is set to null, the same as its default.
		if ((items & 1) != 0) {
			this.error = error;
		} else {
			this.error = null;
		}

		if ((items & 2) != 0) {
			this.source = source;
		} else {
			this.source = null;
		}

	}

	/**
	 * Leaves both fields null, so a bare entity counts as provided.
	 */
	public YoDataEntity() {
	}
}
