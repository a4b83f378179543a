/*
 * Holds precipitation data on top of the shared data entity fields: a mode string, probability,
 * intensity, rate, daily total and a nested Snow part. Like Mist, it has three conversion paths: a
 * map of JsonElements, org.json objects, and a kotlinx serializer in the companion. The map and
 * org.json writers include snow only when it is provided and its level is a number. The serializer
 * also drops every detail field when mode is null or "no". Mode drives the query methods: have()
 * accepts any non-null mode other than "no", while the is-methods compare against exact strings.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.FloatCompanionObject;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;
import kotlinx.serialization.json.JsonPrimitive;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;
import rs.lib.util.ObjectUtil;

import yo.lib.model.yodata.YoDataEntity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class Precipitation extends YoDataEntity {
    public static final Companion Companion = new Companion(null);
    /**
     * The map and org.json paths use the key "daily_total", while the kotlinx serializer uses
     * "dailyTotal".
     */
    private float dailyTotal;
    public String intensity;
    public String mode;
    /**
     * probability starts as NaN, but rate and dailyTotal start at 0 until clear() sets all three
     * to NaN.
     */
    public float probability = Float.NaN;
    public float rate;
    /**
     * This instance is owned here: setContent and reflectJson fill it in place, while the kotlinx
     * deserialize replaces it when a snow key is present.
     */
    public Snow snow = new Snow();

    public Precipitation() {
        this.error = "notProvided";
    }

    public final void setContent(Precipitation precipitation) {
        super.setDataEntity(precipitation);
        this.mode = precipitation.mode;
        this.probability = precipitation.probability;
        this.intensity = precipitation.intensity;
        this.rate = precipitation.rate;
        this.dailyTotal = precipitation.dailyTotal;
        // Snow is copied into the existing instance rather than sharing the other object's Snow.
        this.snow.setContent(precipitation.snow);
    }

    @Override
    public void clear() {
        super.clear();
        this.mode = null;
        // NaN is the absent marker; toString and the serializer skip NaN floats.
        this.probability = Float.NaN;
        this.intensity = null;
        this.rate = Float.NaN;
        this.dailyTotal = Float.NaN;
        this.snow.clear();
    }

    @Override
    public void fillMap(Map<String, JsonElement> map) {
        super.fillMap(map);
        JsonUtils.Companion companion = JsonUtils.Companion;
        companion.put(map, "mode", this.mode);
        companion.put(map, "probability", this.probability);
        companion.put(map, "intensity", this.intensity);
        companion.put(map, "rate", this.rate);
        companion.put(map, "daily_total", this.dailyTotal);
        // Snow is written only when it is provided and has a numeric level. The same test appears
        // in toJson and the serializer.
        if (this.snow.isProvided() && !Float.isNaN(this.snow.level)) {
            companion.put(map, "snow", this.snow.toJsonObject());
        }
    }

    @Override
    public void reflectJson(JSONObject jSONObject) {
        super.reflectJson(jSONObject);
        this.mode = jSONObject != null ? JsonHelper.getString(jSONObject, "mode") : null;
        this.probability = JsonHelper.getFloat(jSONObject, "probability");
        this.intensity = jSONObject != null ? JsonHelper.getString(jSONObject, "intensity") : null;
        this.rate = JsonHelper.getFloat(jSONObject, "rate");
        this.dailyTotal = JsonHelper.getFloat(jSONObject, "daily_total");
        // Snow is refilled in place from the nested object, with the same instance kept.
        this.snow.reflectJson(JsonHelper.getJsonObject(jSONObject, "snow", false));
    }

    @Override
    public void reflectJson(JsonObject jsonObject) {
        super.reflectJson(jsonObject);
        this.mode = jsonObject != null ? JsonUtils.Companion.getString(jsonObject, "mode") : null;
        this.probability = JsonUtils.Companion.getFloat(jsonObject, "probability");
        this.intensity = jsonObject != null ? JsonUtils.Companion.getString(jsonObject, "intensity") : null;
        this.rate = JsonUtils.Companion.getFloat(jsonObject, "rate");
        this.dailyTotal = JsonUtils.Companion.getFloat(jsonObject, "daily_total");
        // Unlike the org.json overload, the snow lookup here takes no extra flag.
        this.snow.reflectJson(JsonUtils.Companion.getJsonObject(jsonObject, "snow"));
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JsonHelper.putString(json, "mode", this.mode);
        // Floats are widened to double for org.json, so a NaN passes through as NaN.
        JsonHelper.putDouble(json, "probability", (double) this.probability);
        JsonHelper.putString(json, "intensity", this.intensity);
        JsonHelper.putDouble(json, "rate", (double) this.rate);
        JsonHelper.putDouble(json, "daily_total", (double) this.dailyTotal);
        if (this.snow.isProvided() && !Float.isNaN(this.snow.level)) {
            JsonHelper.putJson(json, "snow", this.snow.toJson());
        }
        return json;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Mode is always printed, even when null; the other fields appear only when set.
        stringBuilder.append("mode  " + this.mode + "\n");
        if (!Float.isNaN(this.probability)) {
            stringBuilder.append("probability  " + this.probability + "\n");
        }
        if (this.intensity != null) {
            stringBuilder.append("intensity  " + this.intensity + "\n");
        }
        if (!Float.isNaN(this.rate)) {
            stringBuilder.append("rate  " + this.rate + "\n");
        }
        if (!Float.isNaN(this.dailyTotal)) {
            stringBuilder.append("dailyTotal  " + this.dailyTotal + "\n");
        }
        Snow snow = this.snow;
        // Unlike the JSON writers, snow is printed whenever it is provided, even if its level is
        // NaN.
        if (snow.isProvided()) {
            stringBuilder.append("snow  " + snow.toString());
        }
        String stringBuilder2 = stringBuilder.toString();
        return stringBuilder2;
    }

    public final boolean isSnow() {
        return ObjectUtil.equal(this.mode, "snow");
    }

    public final boolean isRain() {
        return ObjectUtil.equal(this.mode, "rain");
    }

    public final boolean isHail() {
        return ObjectUtil.equal(this.mode, "hail");
    }

    public final boolean have() {
        String str = this.mode;
        // Example: a null mode or "no" gives false, and any other string gives true.
        return (str == null || ObjectUtil.equal(str, "no")) ? false : true;
    }

    public final boolean isPrecipitation() {
        // This is narrower than have(): a mode that have() accepts but that is not rain, snow or
        // hail gives false here.
        return isRain() || isSnow() || isHail();
    }

    public static final class Companion implements KSerializer<Precipitation> {
        private static final SerialDescriptor $$serialDesc;

        static {
            // Eight optional elements, named after the fields, so daily total appears here as
            // "dailyTotal".
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Precipitation", null, 8);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("mode", true);
            descriptor.addElement("probability", true);
            descriptor.addElement("intensity", true);
            descriptor.addElement("rate", true);
            descriptor.addElement("dailyTotal", true);
            descriptor.addElement("snow", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Precipitation patch(Decoder decoder, Precipitation precipitation) {
            throw null;
        }

        @Override
        public Precipitation deserialize(Decoder decoder) {
            // Only the kotlinx Json format is supported; any other decoder is rejected.
            JsonDecoder jsonInput = (JsonDecoder) (!(decoder instanceof JsonDecoder) ? null : decoder);
            if (jsonInput == null) {
                throw new SerializationException("This class can be loaded only by Json", null);
            }
            JsonElement element = jsonInput.decodeJsonElement();
            JsonObject jsonObject = (JsonObject) (!(element instanceof JsonObject) ? null : element);
            if (jsonObject == null) {
                throw new SerializationException("Expected JsonObject", null);
            }
            Precipitation precipitation = new Precipitation();
            // The inherited deserialize sees the whole object first; the fields below are then
            // read one key at a time.
            precipitation.deserialize(jsonInput, jsonObject);
            // Missing keys keep the constructor defaults: NaN for probability and 0 for rate and
            // dailyTotal. A non-primitive value makes the cast throw ClassCastException.
            JsonPrimitive primitive = (JsonPrimitive) jsonObject.get("mode");
            if (primitive != null) {
                precipitation.mode = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), primitive);
            }
            primitive = (JsonPrimitive) jsonObject.get("probability");
            if (primitive != null) {
                precipitation.probability = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), primitive).floatValue();
            }
            primitive = (JsonPrimitive) jsonObject.get("intensity");
            if (primitive != null) {
                precipitation.intensity = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), primitive);
            }
            primitive = (JsonPrimitive) jsonObject.get("rate");
            if (primitive != null) {
                precipitation.rate = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), primitive).floatValue();
            }
            // Only "dailyTotal" is read here, so input carrying "daily_total" leaves the field at
            // its default.
            primitive = (JsonPrimitive) jsonObject.get("dailyTotal");
            if (primitive != null) {
                precipitation.dailyTotal = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), primitive).floatValue();
            }
            // When present, snow must be an object and is replaced by a newly decoded Snow. When
            // absent, the empty Snow from the field initializer stays.
            JsonObject snowObject = (JsonObject) jsonObject.get("snow");
            if (snowObject != null) {
                precipitation.snow = jsonInput.getJson().decodeFromJsonElement(Snow.Companion.serializer(), snowObject);
            }
            return precipitation;
        }

        @Override
        public void serialize(Encoder encoder, Precipitation precipitation) {
            JsonEncoder output = (JsonEncoder) (!(encoder instanceof JsonEncoder) ? null : encoder);
            if (output == null) {
                throw new SerializationException("This class can be saved only by Json", null);
            }
            Map linkedHashMap = new LinkedHashMap();
            String str = precipitation.mode;
            // Mode is written whenever it is non-null, including "no".
            if (str != null) {
                linkedHashMap.put("mode", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), str));
            }
            // Example: with mode "no" and probability 0.2, only mode and the base fields are
            // written. The same happens with a null mode.
            if (!Intrinsics.areEqual((Object) precipitation.mode, (Object) "no") && precipitation.mode != null) {
                // NaN values are treated as absent and skipped. rate and dailyTotal still hold 0
                // on a new instance, so they are written as 0.
                if (!Float.isNaN(precipitation.probability)) {
                    linkedHashMap.put("probability", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(precipitation.probability)));
                }
                str = precipitation.intensity;
                if (str != null) {
                    linkedHashMap.put("intensity", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), str));
                }
                if (!Float.isNaN(precipitation.rate)) {
                    linkedHashMap.put("rate", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(precipitation.rate)));
                }
                if (!Float.isNaN(precipitation.dailyTotal)) {
                    linkedHashMap.put("dailyTotal", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(FloatCompanionObject.INSTANCE), Float.valueOf(precipitation.dailyTotal)));
                }
                // This is the same snow test as fillMap and toJson, so an empty or levelless Snow
                // is left out.
                if (precipitation.snow.isProvided() && !Float.isNaN(precipitation.snow.level)) {
                    linkedHashMap.put("snow", output.getJson().encodeToJsonElement(Snow.Companion.serializer(), precipitation.snow));
                }
            }
            // Base entity fields are merged here, as in Mist, so error and source are
            // written by this serializer.
            for (Map.Entry<String, JsonElement> entry : JsonElementKt.getJsonObject(output.getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), precipitation)).entrySet()) {
                // Keys put later replace the value of an earlier key with the same name but keep
                // its original position in the LinkedHashMap.
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
            output.encodeJsonElement(new JsonObject(linkedHashMap));
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<Precipitation> serializer() {
            return this;
        }
    }
}
