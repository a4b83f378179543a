/*
 * A float value with the base error and source, where NaN means no number. isProvided is
 * overridden to test only for NaN. Every value change goes through setValue, which also sets error
 * to null, so the order of steps decides the final error. Readers parse "value" from text and fall
 * back to NaN. The Companion serializer works only with Json, omits "value" when it is NaN and
 * merges the base serializer's error and source.
 */
package yo.lib.model.yodata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.FloatCompanionObject;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.descriptors.SerialDescriptor;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

public class YoNumber extends YoDataEntity {

	/**
	 * NaN marks a number that was never set or could not be read.
	 */
	private float value = Float.NaN;

	public final float getValue() {
		return this.value;
	}

	public static final Companion Companion = new Companion(null);

	public final boolean isNan() {
		return Float.isNaN(value);
	}

	@Override
	public boolean isProvided() {
		// Ignores error: a number with error "notProvided" still counts as provided, and NaN
		// counts as missing whatever the error.
		return !Float.isNaN(value);
	}

	@Override
	public void clear() {
		super.clear();
		// The super call sets error to "notProvided", but setValue(NaN) then sets it to null; the
		// end state is NaN with a null error.
		setValue(Float.NaN);
	}

	@Override
	public void deserialize(JsonDecoder decoder, JsonObject obj) {
		JsonPrimitive item;
		super.deserialize(decoder, obj);
		item = (JsonPrimitive) obj.get("value");
		// super.deserialize has already set error from JSON; a present "value" then clears it
		// through setValue. A missing "value" leaves the old number in place.
		if (item != null) {
			setValue(((Number) decoder.getJson().decodeFromJsonElement((DeserializationStrategy) BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), (JsonElement) item)).floatValue());
		}
	}

	@Override
	public void fillMap(Map<String, JsonElement> map) {
		super.fillMap(map);
		JsonUtils.Companion.putFloat(map, "value", value);
	}

	public final void interpolate(YoNumber other, float t) {
		float start = value;
		float end = other.value;
		// If either side is NaN nothing changes; otherwise value 10, other 20 and t 0.5 give 15,
		// and t 1.5 extrapolates to 25.
		if (!Float.isNaN(start) && !Float.isNaN(end)) {
			setValue(start + t * (end - start));
			error = null;
		}
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		if (json == null) {
			setValue(Float.NaN);
			// Reassigned after setValue because setValue just cleared error.
			error = "notProvided";
		} else {
			String s = JsonHelper.getString(json, "value");
			if (s == null) {
				// A missing "value" gives NaN, and setValue also drops any error that
				// super.reflectJson read.
				setValue(Float.NaN);
				return;
			}

			try {
				// Unparseable text such as "abc" becomes NaN instead of failing.
				setValue(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				setValue(Float.NaN);
			}
		}
	}

	public final void setNumber(YoNumber other) {
		// setValue clears error first, then error and source are copied, so the copied error
		// survives.
		setValue(other.value);
		error = other.error;
		source = other.source;
	}

	public final void setValue(float f) {
		value = f;
		error = null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		// Widened to double; NaN is passed on as is.
		JsonHelper.putDouble(json, "value", (double) value);
		return json;
	}

	@Override
	public String toString() {
		if (error == null) {
			return String.valueOf(value);
		} else {
			String s = new StringBuilder(String.valueOf(value)).append(", error  ").append(error).toString();
			return s;
		}
	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		super.reflectJson(jsonObject);
		if (jsonObject == null) {
			setValue(Float.NaN);
			// As in the org.json reader, error is set after setValue, which would otherwise leave
			// it null.
			error = "notProvided";
			return;
		}
		String s = JsonUtils.Companion.getString(jsonObject, "value");
		if (s == null) {
			setValue(Float.NaN);
			return;
		}
		try {
			setValue(Float.parseFloat(s));
			return;
		} catch (NumberFormatException e) {
			setValue(Float.NaN);
		}
	}

	public static final class Companion implements KSerializer<YoNumber> {
		private static final SerialDescriptor serialDesc;

		private Companion() {
		}

		@Override
		public YoNumber deserialize(Decoder decoder) {
			JsonDecoder jd;
			if (!(decoder instanceof JsonDecoder)) {
				decoder = (Decoder) null;
			}
			jd = (JsonDecoder) decoder;
			if (jd == null) {
				throw new SerializationException("This class can be loaded only by Json");
			}

			JsonElement json = jd.decodeJsonElement();
			if (!(json instanceof JsonObject)) {
				json = (JsonElement) null;
			}
			JsonObject jo = (JsonObject) json;
			if (jo == null) {
				throw new SerializationException("Expected JsonObject");
			}

			YoNumber number = new YoNumber();
			number.deserialize((JsonDecoder) decoder, jo);
			return number;
		}

		public YoNumber patch(Decoder dec, YoNumber old) {
			throw null;
		}

		public void serialize(Encoder enc, YoNumber obj) {
			JsonEncoder je;
			if (!(enc instanceof JsonEncoder)) {
				enc = (Encoder) null;
			}

			je = (JsonEncoder) enc;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json");
			}

			Map<String, JsonElement> elements = new LinkedHashMap();
			// A NaN value is omitted, so "value" is absent exactly when isProvided is false.
			if (obj.isProvided()) {
				elements.put("value", ((JsonEncoder) enc).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(obj.getValue())));
			}

			// Base keys from the YoDataEntity serializer are added after "value", overwriting any
			// key with the same name.
			Iterator it = JsonElementKt.getJsonObject(((JsonEncoder) enc).getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), obj)).entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				elements.put((String) entry.getKey(), (JsonElement) entry.getValue());
			}

			je.encodeJsonElement(new JsonObject(elements));
		}

		public SerialDescriptor getDescriptor() {
			return YoNumber.Companion.serialDesc;
		}

		public final KSerializer<YoNumber> serializer() {
			return YoNumber.Companion;
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		static {
			// Three optional elements named for the base fields and "value"; encoding goes through
			// JsonElement trees.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.yodata.YoNumber", null, 3);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("value", true);
			serialDesc = descriptor;
		}
	}
}
