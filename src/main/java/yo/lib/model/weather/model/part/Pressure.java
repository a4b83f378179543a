package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.l_2;

import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonInput;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonOutput;
import kotlinx.serialization.json.JsonPrimitive;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoNumber;

/**
 * Pressure reading that adds a trend and a sea-level value to the inherited number; both start as
 * NaN, which marks them as absent.
 */
public final class Pressure extends YoNumber {
    public static final Companion Companion = new Companion();
    public float trend = Float.NaN;
    private float valueSea = Float.NaN;

    @Override
    public void clear() {
        super.clear();
        // NaN rather than zero, so a cleared reading is told apart from a real zero trend.
        this.trend = Float.NaN;
        this.valueSea = Float.NaN;
    }

    @Override
    public void fillMap(Map<String, JsonElement> map) {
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
        // Copies the inherited error, source and value first, then the two fields this class adds.
        super.setNumber(pressure);
        this.trend = pressure.trend;
        this.valueSea = pressure.valueSea;
    }

    public final void setValueSea(float valueSea) {
        this.valueSea = valueSea;
    }

    public JSONObject toJson() {
        JSONObject json = super.toJson();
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

    public static final class Companion implements KSerializer<Pressure> {
        private static final SerialDescriptor $$serialDesc;

        static {
            // Five elements: the three inherited from YoNumber plus trend and valueSea, all
            // optional.
            x0 descriptor = new e1("yo.lib.model.weather.model.part.Pressure", null, 5);
            descriptor.a("error", true);
            descriptor.a("source", true);
            descriptor.a("value", true);
            descriptor.a("trend", true);
            descriptor.a("valueSea", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        public Pressure deserialize(Decoder decoder) {
            if (!(decoder instanceof JsonInput)) {
                decoder = null;
            }
            JsonInput input = (JsonInput) decoder;
            if (input != null) {
                JsonElement element = input.i();
                if (!(element instanceof JsonObject)) {
                    element = null;
                }
                JsonObject jsonObject = (JsonObject) element;
                if (jsonObject != null) {
                    Pressure pressure = new Pressure();
                    JsonInput jsonInput = (JsonInput) decoder;
                    // Inherited fields are read first; trend and valueSea are only overwritten
                    // when present, so missing keys keep NaN.
                    pressure.deserialize(jsonInput, jsonObject);
                    JsonPrimitive trendPrimitive = jsonObject.h("trend");
                    if (trendPrimitive != null) {
                        pressure.trend = ((Number) jsonInput.a().a(kotlinx.serialization.b0.e_2.a(l_2.b), trendPrimitive)).floatValue();
                    }
                    JsonPrimitive valueSeaPrimitive = jsonObject.h("valueSea");
                    if (valueSeaPrimitive != null) {
                        pressure.setValueSea(((Number) jsonInput.a().a(kotlinx.serialization.b0.e_2.a(l_2.b), valueSeaPrimitive)).floatValue());
                    }
                    return pressure;
                }
                // Only a JSON object can carry the fields, so any other element is rejected.
                throw new SerializationException("Expected JsonObject", null);
            }
            // This serializer works only on the JSON format; any other decoder fails here.
            throw new SerializationException("This class can be loaded only by Json", null);
        }

        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<Pressure> serializer() {
            return this;
        }

        public void serialize(Encoder encoder, Pressure pressure) {
            if (!(encoder instanceof JsonOutput)) {
                encoder = null;
            }
            JsonOutput output = (JsonOutput) encoder;
            if (output != null) {
                Map linkedHashMap = new LinkedHashMap();
                // NaN is skipped rather than written, so an absent trend is left out of the output
                // instead of being written as NaN.
                if (!Float.isNaN(pressure.trend)) {
                    linkedHashMap.put("trend", ((JsonOutput) encoder).a().b(kotlinx.serialization.b0.e_2.a(l_2.b), Float.valueOf(pressure.trend)));
                }
                if (!Float.isNaN(pressure.getValueSea())) {
                    linkedHashMap.put("valueSea", ((JsonOutput) encoder).a().b(kotlinx.serialization.b0.e_2.a(l_2.b), Float.valueOf(pressure.getValueSea())));
                }
                // Inherited entries are put last, so on a key clash the YoNumber serializer's
                // value replaces the one put above.
                for (Map.Entry entry : ((JsonOutput) encoder).a().b(YoNumber.Companion.serializer(), pressure).a().c().entrySet()) {
                    linkedHashMap.put((String) entry.getKey(), (JsonElement) entry.getValue());
                }
                output.a(new JsonObject(linkedHashMap));
                return;
            }
            throw new SerializationException("This class can be saved only by Json", null);
        }

        public Pressure patch(Decoder decoder, Pressure old) {
            // Patching is unsupported; the throw ends the method if the call above returns.
            KSerializer.a.a(this, decoder, old);
            throw null;
        }
    }
}
