/*
 * An integer value with the base error and source, read from and written to the same two JSON
 * forms. Unlike YoNumber it keeps isProvided from YoDataEntity, so the error decides whether data
 * counts as present. Readers fall back to 0 when "value" is missing or does not parse. setValue,
 * setNumber and interpolate change the value and the error together. The Companion serializer
 * works only with Json: it always writes "value" and then merges the base serializer's keys.
 */
package yo.lib.model.yodata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.IntCompanionObject;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.descriptors.SerialDescriptor;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class YoInt extends YoDataEntity {

	/**
	 * Defaults to 0; there is no separate marker for a missing number.
	 */
	public int value;

	public final int getValue() {
		return this.value;
	}

	public static final Companion Companion = new Companion(null);

	@Override
	public void clear() {
		super.clear();
		// The super call sets error to "notProvided"; the value goes to 0 without touching that
		// error.
		value = 0;
	}

	@Override
	public void deserialize(JsonDecoder decoder, JsonObject obj) {
		JsonPrimitive item;
		super.deserialize(decoder, obj);
		// Assumes "value" is a primitive; getInt raises NumberFormatException for text that is not
		// an integer, which is mapped to 0.
		item = (JsonPrimitive) obj.get("value");
		if (item != null) {
			try {
				value = JsonElementKt.getInt(item);
			} catch (NumberFormatException e) {
				value = 0;
			}
		} else {
			value = 0;
		}
	}

	@Override
	public void fillMap(Map<String, JsonElement> map) {
		super.fillMap(map);
		JsonUtils.Companion.putInt(map, "value", value);
	}

	public final void interpolate(YoInt other, float t) {
		float start = value;
		float end = other.getValue();
		if (!Float.isNaN(start) && !Float.isNaN(end)) {
			// Blends in float and truncates toward zero: value 10, other 20 and t 0.25 give 12.5,
			// stored as 12; the result is marked valid.
			value = (int) (start + t * (end - start));
			error = null;
		}
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		if (json == null) {
			value = 0;
			return;
		}

		// The value is read as a string and parsed, so "12.5" or "abc" fails parseInt and gives 0.
		String s = JsonHelper.getString(json, "value");
		if (s == null) {
			value = 0;
			return;
		}

		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			value = 0;
		}
	}

	public final void setNumber(YoInt other) {
		// Copies the raw field, so the copied error is kept instead of being cleared as setValue
		// would.
		value = other.getValue();
		error = other.error;
		source = other.source;
	}

	public final void setValue(int value) {
		this.value = value;
		// Setting a value marks the data valid by clearing error.
		error = null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putInt(json, "value", value);
		return json;
	}

	@Override
	public String toString() {
		if (error == null) {
			// Printed as a float, so 7 shows as "7.0", while the error form below shows "7".
			return String.valueOf((float) getValue());
		} else {
			String text = new StringBuilder(String.valueOf(getValue())).append(", error  ").append(error).toString();
			return text;
		}
	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		// Works like the org.json reader: a null object, a missing key or unparseable text each
		// give 0.
		super.reflectJson(jsonObject);
		if (jsonObject == null) {
			value = 0;
			return;
		}
		String str = JsonUtils.Companion.getString(jsonObject, "value");
		if (str == null) {
			value = 0;
			return;
		}
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			value = 0;
		}
	}

	public static final class Companion implements KSerializer<YoInt> {
		private static final SerialDescriptor serialDesc;

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		@Override
		public YoInt deserialize(Decoder decoder) {
			JsonDecoder jd;
			if (!(decoder instanceof JsonDecoder)) {
				decoder = (Decoder) null;
			}
			jd = (JsonDecoder) decoder;
			if (jd == null) {
				throw new SerializationException("This class can be loaded only by Json");
			}
			JsonElement json;
			JsonObject jo;
			json = jd.decodeJsonElement();
			if (!(json instanceof JsonObject)) {
				json = null;
			}

			jo = (JsonObject) json;
			if (jo == null) {
				throw new SerializationException("Expected JsonObject");
			}
			YoInt number = new YoInt();
			number.deserialize((JsonDecoder) decoder, jo);
			return number;
		}

		public YoInt patch(Decoder dec, YoInt old) {
			throw null;
		}

		@Override
		public void serialize(Encoder encoder, YoInt obj) {
			JsonEncoder je;
			if (!(encoder instanceof JsonEncoder)) {
				encoder = (Encoder) null;
			}
			je = (JsonEncoder) encoder;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json");
			}

			Map<String, JsonElement> elements = new LinkedHashMap();
			JsonEncoder elements2 = (JsonEncoder) encoder;
			// "value" is always written, even at 0, and goes first in the map.
			elements.put("value", elements2.getJson().encodeToJsonElement((KSerializer<? super Integer>) BuiltinSerializersKt.serializer(IntCompanionObject.INSTANCE), (Integer) obj.value));
			// Encoding the same object with the base serializer gives its error and source keys,
			// which are then merged in.
			Iterator it = JsonElementKt.getJsonObject(elements2.getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), obj)).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				elements.put((String) entry.getKey(), (JsonElement) entry.getValue());
			}
			je.encodeJsonElement(new JsonObject(elements));
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return YoInt.Companion.serialDesc;
		}

		public final KSerializer<YoInt> serializer() {
			return YoInt.Companion;
		}

		static {
			// Three optional elements; the descriptor only names them, since encoding goes through
			// JsonElement trees.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.yodata.YoInt", null, 3);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("value", true);
			serialDesc = descriptor;
		}
	}
}
