/*
 * Holds a mist reading as a single type string on top of the shared data entity fields. It
 * converts to and from three forms: a map of kotlinx JsonElements, org.json objects, and a kotlinx
 * serializer in the companion. The map and org.json paths defer to the base class first and then
 * write or read the type key. The serializer accepts only Json encoders and decoders, and merges
 * its own type key with the base entity's encoded fields.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.StringCompanionObject;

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

import yo.lib.model.yodata.YoDataEntity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class Mist extends YoDataEntity {
    public static final Companion Companion = new Companion(null);
    public String type;

    public Mist() {
        // A new instance counts as not provided until content is copied or read into it.
        this.error = "notProvided";
    }

    public final void setContent(Mist mist) {
        super.setDataEntity(mist);
        // The string reference is shared with the source object, which is harmless because strings
        // are immutable.
        this.type = mist.type;
    }

    @Override
    public void clear() {
        super.clear();
        this.type = null;
    }

    @Override
    public void fillMap(Map<String, JsonElement> map) {
        super.fillMap(map);
        JsonUtils.Companion.put(map, "type", this.type);
    }

    @Override
    public void reflectJson(JSONObject jSONObject) {
        super.reflectJson(jSONObject);
        // A null object resets type to null rather than keeping the previous value.
        this.type = jSONObject != null ? JsonHelper.getString(jSONObject, "type") : null;
    }

    @Override
    public void reflectJson(JsonObject jsonObject) {
        super.reflectJson(jsonObject);
        // Same rule as the org.json overload: a null object clears type.
        this.type = jsonObject != null ? JsonUtils.Companion.getString(jsonObject, "type") : null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JsonHelper.putString(json, "type", this.type);
        return json;
    }

    @Override
    public String toString() {
        // Only type is printed; the base entity's error and source do not appear.
        return "type=" + this.type;
    }

    public static final class Companion implements KSerializer<Mist> {
        private static final SerialDescriptor $$serialDesc;

        static {
            // Three elements: error and source from the base entity, plus type. Passing true to
            // addElement marks each one optional.
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Mist", null, 3);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("type", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Mist patch(Decoder decoder, Mist mist) {
            throw null;
        }

        @Override
        public Mist deserialize(Decoder decoder) {
            // Only the kotlinx Json format is supported; any other decoder is rejected.
            JsonDecoder jsonInput = (JsonDecoder) (!(decoder instanceof JsonDecoder) ? null : decoder);
            if (jsonInput == null) {
                throw new SerializationException("This class can be loaded only by Json", null);
            }
            JsonElement element = jsonInput.decodeJsonElement();
            // The top-level element must be an object; arrays and primitives are rejected.
            JsonObject jsonObject = (JsonObject) (!(element instanceof JsonObject) ? null : element);
            if (jsonObject == null) {
                throw new SerializationException("Expected JsonObject", null);
            }
            Mist mist = new Mist();
            // The inherited deserialize is handed the whole object before type is read from it.
            mist.deserialize(jsonInput, jsonObject);
            // An absent type key leaves type null. A type value that is not a primitive makes this
            // cast throw ClassCastException.
            JsonPrimitive typeValue = (JsonPrimitive) jsonObject.get("type");
            if (typeValue != null) {
                mist.type = jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), typeValue);
            }
            return mist;
        }

        @Override
        public void serialize(Encoder encoder, Mist mist) {
            JsonEncoder output = (JsonEncoder) (!(encoder instanceof JsonEncoder) ? null : encoder);
            if (output == null) {
                throw new SerializationException("This class can be saved only by Json", null);
            }
            // A LinkedHashMap keeps insertion order, so type is written ahead of the base entity
            // keys.
            Map linkedHashMap = new LinkedHashMap();
            String str = mist.type;
            if (str != null) {
                linkedHashMap.put("type", output.getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE), str));
            }
            // Base entries are put after type, so a base key with the same name would replace its
            // value while keeping its position.
            for (Map.Entry<String, JsonElement> entry : JsonElementKt.getJsonObject(output.getJson().encodeToJsonElement(YoDataEntity.Companion.serializer(), mist)).entrySet()) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
            output.encodeJsonElement(new JsonObject(linkedHashMap));
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<Mist> serializer() {
            return this;
        }
    }
}
