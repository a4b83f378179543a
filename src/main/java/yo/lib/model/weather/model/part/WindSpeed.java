/*
 * Holds a wind speed as a YoNumber plus a calm flag, and moves it to and from org.json JSONObject
 * and kotlinx JsonObject forms. Both reflectJson readers let the parent fill error, source and
 * value first and then read "calm". When "calm" is true they overwrite the speed with 0, which
 * also clears error. Writers add "calm" beside the parent's keys. The Companion is the kotlinx
 * serializer: it works only with a Json decoder or encoder, builds the object through
 * YoNumber.deserialize, and merges the YoNumber serializer's output when writing.
 */
package yo.lib.model.weather.model.part;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.json.JsonElementKt;
import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import yo.lib.model.yodata.YoNumber;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * Wind speed as number.
 * In addition we have "calm" parameter; a calm wind has a speed of 0.
 */
public final class WindSpeed extends YoNumber {

	/**
	 * Speed stored whenever a reader sees calm set to true.
	 */
	private static final float SPEED_CALM = 0;

	public boolean calm;

	/**
	 * A new instance starts with value NaN from YoNumber and error "notProvided", so isProvided is
	 * false until a value is set.
	 */
	public WindSpeed() {
		error = "notProvided";
	}

	public static final Companion Companion = new Companion(null);

	@Override
	public void clear() {
		// YoNumber.clear sets error to "notProvided" and then calls setValue(NaN), which nulls
		// error again; the end state is value NaN, error null, calm false.
		super.clear();
		calm = false;
	}

	@Override
	public void fillMap(Map<String, JsonElement> map) {
		super.fillMap(map);
		JsonUtils.Companion.putBoolean(map, "calm", this.calm, false);
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Reset first so that a missing or false "calm" key leaves calm false rather than keeping
		// an earlier reading.
		calm = false;
		if (json != null) {
			if (JsonHelper.getBoolean(json, "calm", false)) {
				calm = true;
				// Runs after super.reflectJson, so it replaces any parsed "value" and sets error
				// to null; for example {"value":"5","calm":true} ends with value 0, calm true and
				// error null.
				setValue(SPEED_CALM);
			}
		}
	}

	public final void setContent(WindSpeed other) {
		super.setNumber(other);
		// setNumber copies value, error and source in that order; calm is copied last.
		calm = other.calm;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		// Adds "calm" to the object from YoNumber.toJson, which already holds "value" and, when
		// error is neither null nor "notProvided", also "error" and "source".
		JsonHelper.putBoolean(json, "calm", this.calm);
		return json;
	}

	@Override
	public void reflectJson(JsonObject jsonObject) {
		super.reflectJson(jsonObject);
		calm = false;
		if (jsonObject != null) {
			if (JsonUtils.Companion.getBoolean(jsonObject, "calm", false)) {
				calm = true;
				setValue(SPEED_CALM);
			}
		}
	}

	public static final class Companion implements KSerializer<WindSpeed> {

		private static final SerialDescriptor serialDesc;

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		@Override
		public WindSpeed deserialize(Decoder dec) {

			// Non-JSON decoders are turned into null so that the check below rejects them with a
			// SerializationException.
			if (!(dec instanceof JsonDecoder)) {
				dec = (Decoder) null;
			}
			JsonDecoder jd = (JsonDecoder) dec;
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

			WindSpeed state = new WindSpeed();
			// YoNumber.deserialize fills error, source and value; a "value" key clears error
			// through setValue.
			state.deserialize(((JsonDecoder) dec), jo);
			// The cast assumes "calm" is a primitive; an object or array there raises
			// ClassCastException.
			JsonPrimitive item = (JsonPrimitive) jo.get("calm");
			if (item != null) {
				// Unlike reflectJson, this path sets only the flag and does not force the value to
				// 0.
				state.calm = ((JsonDecoder) dec).getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), (JsonElement) item).booleanValue();
			}
			return state;
		}

		public WindSpeed patch(Decoder dec, WindSpeed old) {
			throw null;
		}

		@Override
		public void serialize(Encoder enc, WindSpeed obj) {
			if (!(enc instanceof JsonEncoder)) {
				enc = (Encoder) null;
			}
			JsonEncoder je = (JsonEncoder) enc;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json");
			}

			Map<String, JsonElement> elements = new LinkedHashMap();
			// "calm" is written only when true and goes in first, so it comes before the parent
			// keys in the LinkedHashMap order.
			if (obj.calm) {
				elements.put("calm", ((JsonEncoder) enc).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), Boolean.valueOf(obj.calm)));
			}
			// The YoNumber serializer writes "value" only when it is not NaN, then the base
			// error/source keys; each one is copied into this map.
			Iterator<Map.Entry<String, JsonElement>> it = JsonElementKt.getJsonObject(((JsonEncoder) enc).getJson().encodeToJsonElement(YoNumber.Companion.serializer(), obj)).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, JsonElement> entry = it.next();
				elements.put(entry.getKey(), entry.getValue());
			}
			je.encodeJsonElement(new JsonObject(elements));
		}

		@Override
		public SerialDescriptor getDescriptor() {
			return serialDesc;
		}

		public final KSerializer<WindSpeed> serializer() {
			return WindSpeed.Companion;
		}

		static {
			// Describes four optional elements by name only; the actual encoding goes through
			// JsonElement trees, not through this descriptor.
			PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.WindSpeed", null, 4);
			descriptor.addElement("error", true);
			descriptor.addElement("source", true);
			descriptor.addElement("value", true);
			descriptor.addElement("calm", true);
			serialDesc = descriptor;
		}
	}
}
