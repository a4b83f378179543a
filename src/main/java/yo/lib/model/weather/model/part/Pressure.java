/*
 * Pressure is a YoNumber that also carries a pressure trend and a sea-level value, both NaN when
 * unknown. It moves these through three JSON routes: org.json objects (reflectJson(JSONObject) and
 * toJson), maps of kotlinx JsonElements (fillMap and reflectJson(JsonObject)), and the Companion
 * KSerializer, which accepts only a Json encoder or decoder. Each route first hands the number
 * part to YoNumber and then handles the two extra floats. As a result, clear, setContent and every
 * reader and writer keep all three values together.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.FloatCompanionObject;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;

import lib.core.json.JsonHelper;

import kotlinx.serialization.json.JsonElementKt;
import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoNumber;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class Pressure extends YoNumber {
    public static final Companion Companion = new Companion();
    /**
     * NaN stands for "no trend known"; the Companion serializer leaves the key out while it is
     * NaN.
     */
    public float trend = Float.NaN;
    /**
     * Sea-level value, NaN when unknown, reached through getValueSea and setValueSea.
     */
    private float valueSea = Float.NaN;

    @Override
    public void clear() {
        // The base reset runs first; the extras then return to NaN, so a cleared instance
        // serializes without trend or valueSea.
        super.clear();
        this.trend = Float.NaN;
        this.valueSea = Float.NaN;
    }

    @Override
    public void fillMap(Map<String, JsonElement> map) {
        // The base entries are written first, then the two extras under the same key names that
        // the Companion serializer uses.
        super.fillMap(map);
        JsonUtils.Companion.putFloat(map, "trend", this.trend);
        JsonUtils.Companion.putFloat(map, "valueSea", this.valueSea);
    }

    public final float getValueSea() {
        return this.valueSea;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        this.trend = JsonHelper.getFloat(json, "trend");
        this.valueSea = JsonHelper.getFloat(json, "valueSea");
    }

    public final void setContent(Pressure pressure) {
        // The number part is copied through YoNumber.setNumber and the two floats directly, so the
        // receiver matches pressure in all three values; pressure must be non-null.
        super.setNumber(pressure);
        this.trend = pressure.trend;
        this.valueSea = pressure.valueSea;
    }

    public final void setValueSea(float valueSea) {
        this.valueSea = valueSea;
    }

    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // The floats are widened to double for JSONObject, and NaN is passed on unchanged to
        // JsonHelper.
        JsonHelper.putDouble(json, "trend", (double) this.trend);
        JsonHelper.putDouble(json, "valueSea", (double) this.valueSea);
        return json;
    }

    public String toString() {
        return super.toString() + ", trend  " + this.trend + ", valueSea=" + this.valueSea;
    }

    @Override
    public void reflectJson(JsonObject jsonObject) {
        super.reflectJson(jsonObject);
        this.trend = JsonUtils.Companion.getFloat(jsonObject, "trend");
        this.valueSea = JsonUtils.Companion.getFloat(jsonObject, "valueSea");
    }

    /**
     * Acts as the static holder and as a hand-written KSerializer. Its descriptor lists the three
     * base elements, then trend and valueSea, all marked optional.
     */
    public static final class Companion implements KSerializer<Pressure> {
        private static final SerialDescriptor $$serialDesc;

        static {
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Pressure", null, 5);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("value", true);
            descriptor.addElement("trend", true);
            descriptor.addElement("valueSea", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        /**
         * A non-Json decoder is turned into null and rejected below. Otherwise the whole element
         * is read, Pressure.deserialize fills the base part from the object, and trend and
         * valueSea are decoded as Float only when their keys exist. A missing key keeps NaN:
         * {"trend":1.5} gives trend 1.5 and valueSea NaN.
         */
        public Pressure deserialize(Decoder decoder) {
            if (!(decoder instanceof JsonDecoder)) {
                decoder = null;
            }
            JsonDecoder input = (JsonDecoder) decoder;
            if (input != null) {
                JsonElement element = input.decodeJsonElement();
                if (!(element instanceof JsonObject)) {
                    element = null;
                }
                JsonObject jsonObject = (JsonObject) element;
                if (jsonObject != null) {
                    Pressure pressure = new Pressure();
                    JsonDecoder jsonInput = (JsonDecoder) decoder;
                    pressure.deserialize(jsonInput, jsonObject);
                    JsonPrimitive trendPrimitive = (JsonPrimitive) jsonObject.get("trend");
                    if (trendPrimitive != null) {
                        pressure.trend = ((Number) jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), trendPrimitive)).floatValue();
                    }
                    JsonPrimitive valueSeaPrimitive = (JsonPrimitive) jsonObject.get("valueSea");
                    if (valueSeaPrimitive != null) {
                        pressure.setValueSea(((Number) jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), valueSeaPrimitive)).floatValue());
                    }
                    return pressure;
                }
                // Reached when the element is an array or a primitive instead of an object.
                throw new SerializationException("Expected JsonObject", null);
            }
            throw new SerializationException("This class can be loaded only by Json", null);
        }

        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<Pressure> serializer() {
            return this;
        }

        /**
         * Builds one object in insertion order. trend and valueSea are added only when not NaN,
         * then every entry from the YoNumber serializer is appended. On a shared key the base
         * entry would replace the one put earlier.
         */
        public void serialize(Encoder encoder, Pressure pressure) {
            if (!(encoder instanceof JsonEncoder)) {
                encoder = null;
            }
            JsonEncoder output = (JsonEncoder) encoder;
            if (output != null) {
                Map linkedHashMap = new LinkedHashMap();
                // Skipping NaN matches deserialize, which leaves an absent key at the NaN default,
                // so the round trip preserves unknown values.
                if (!Float.isNaN(pressure.trend)) {
                    linkedHashMap.put("trend", ((JsonEncoder) encoder).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(pressure.trend)));
                }
                if (!Float.isNaN(pressure.getValueSea())) {
                    linkedHashMap.put("valueSea", ((JsonEncoder) encoder).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(pressure.getValueSea())));
                }
                // The object is encoded with the base serializer and then unpacked, so the base
                // field names come from YoNumber and not from this class.
                for (Map.Entry entry : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoNumber.Companion.serializer(), pressure)).entrySet()) {
                    linkedHashMap.put((String) entry.getKey(), (JsonElement) entry.getValue());
                }
                output.encodeJsonElement(new JsonObject(linkedHashMap));
                return;
            }
            throw new SerializationException("This class can be saved only by Json", null);
        }

        public Pressure patch(Decoder decoder, Pressure old) {
            throw null;
        }
    }
}
