/*
 * SkyDescription is a YoString sky text plus a noTranslate flag, which is false by default and
 * after clear. The org.json route and the JsonElement-map route store the flag under
 * "no_translate". The Companion KSerializer uses "noTranslate" instead, so the two formats do not
 * share the key. Both reflectJson overloads read the flag as text and parse it with BooleanUtil,
 * falling back to false. The Companion works only with a Json encoder or decoder and delegates the
 * string part to YoString.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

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
import rs.lib.util.BooleanUtil;

import yo.lib.model.yodata.YoString;
import kotlin.jvm.internal.BooleanCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

public final class SkyDescription extends YoString {
    public static final Companion Companion = new Companion();
    /**
     * Defaults to false; it is serialized only when true.
     */
    private boolean noTranslate;

    @Override
    public void clear() {
        super.clear();
        this.noTranslate = false;
    }

    @Override
    public void fillMap(Map<String, JsonElement> map) {
        super.fillMap(map);
        // Written under "no_translate", with false passed as the default that matches the field's
        // starting value.
        JsonUtils.Companion.putBoolean(map, "no_translate", this.noTranslate, false);
    }

    public final boolean getNoTranslate() {
        return this.noTranslate;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        // Starting from false means a null json, an absent attribute, or text that does not parse
        // as true all clear the flag rather than keeping its previous value.
        boolean value = false;
        if (json != null) {
            // The attribute is fetched as a string and parsed, so the stored text must be
            // something BooleanUtil reads as true.
            if (BooleanUtil.Companion.parseBoolean(JsonHelper.getAttribute(json, "no_translate"))) {
                value = true;
            }
        }
        this.noTranslate = value;
    }

    public final void setContent(SkyDescription skyDescription) {
        // The string part is copied through YoString.setString, then the flag; skyDescription must
        // be non-null.
        super.setString(skyDescription);
        this.noTranslate = skyDescription.noTranslate;
    }

    public final void setNoTranslate(boolean noTranslate) {
        this.noTranslate = noTranslate;
    }

    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // Written as a boolean under the same "no_translate" key that reflectJson(JSONObject)
        // reads back.
        JsonHelper.putBoolean(json, "no_translate", this.noTranslate);
        return json;
    }

    public String toString() {
        // Produces the base text, a space, then the flag, for example "<base> true".
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(' ');
        sb.append(this.noTranslate);
        String text = sb.toString();
        return text;
    }

    @Override
    public void reflectJson(JsonObject jsonObject) {
        super.reflectJson(jsonObject);
        boolean value = false;
        if (jsonObject != null) {
            // Same rule as the org.json reader: the "no_translate" text is parsed, and anything
            // else or a null object gives false.
            if (BooleanUtil.Companion.parseBoolean(JsonUtils.Companion.getString(jsonObject, "no_translate"))) {
                value = true;
            }
        }
        this.noTranslate = value;
    }

    /**
     * KSerializer whose descriptor lists the three YoString elements plus "noTranslate", all
     * optional.
     */
    public static final class Companion implements KSerializer<SkyDescription> {
        private static final SerialDescriptor $$serialDesc;

        static {
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.SkyDescription", null, 4);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("value", true);
            descriptor.addElement("noTranslate", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        /**
         * A non-Json decoder is rejected by nulling it. The object fills the base part through
         * skyDescription.deserialize, and then "noTranslate" is decoded as a Boolean only if
         * present. A missing key leaves the flag false.
         */
        public SkyDescription deserialize(Decoder decoder) {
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
                    SkyDescription skyDescription = new SkyDescription();
                    JsonDecoder jsonInput = (JsonDecoder) decoder;
                    skyDescription.deserialize(jsonInput, jsonObject);
                    JsonPrimitive noTranslatePrimitive = (JsonPrimitive) jsonObject.get("noTranslate");
                    if (noTranslatePrimitive != null) {
                        skyDescription.setNoTranslate(((Boolean) jsonInput.getJson().decodeFromJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), noTranslatePrimitive)).booleanValue());
                    }
                    return skyDescription;
                }
                // Reached when the element is not a JSON object.
                throw new SerializationException("Expected JsonObject", null);
            }
            throw new SerializationException("This class can be loaded only by Json", null);
        }

        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<SkyDescription> serializer() {
            return this;
        }

        public void serialize(Encoder encoder, SkyDescription skyDescription) {
            if (!(encoder instanceof JsonEncoder)) {
                encoder = null;
            }
            JsonEncoder output = (JsonEncoder) encoder;
            if (output != null) {
                Map linkedHashMap = new LinkedHashMap();
                // Only a true flag is written. A false flag is omitted, and deserialize restores
                // false from the missing key, so both values survive a round trip.
                if (skyDescription.getNoTranslate()) {
                    linkedHashMap.put("noTranslate", ((JsonEncoder) encoder).getJson().encodeToJsonElement(BuiltinSerializersKt.serializer(BooleanCompanionObject.INSTANCE), Boolean.valueOf(skyDescription.getNoTranslate())));
                }
                // The YoString serializer's entries are appended after the flag, in insertion
                // order.
                for (Map.Entry entry : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoString.Companion.serializer(), skyDescription)).entrySet()) {
                    linkedHashMap.put((String) entry.getKey(), (JsonElement) entry.getValue());
                }
                output.encodeJsonElement(new JsonObject(linkedHashMap));
                return;
            }
            throw new SerializationException("This class can be saved only by Json", null);
        }

        public SkyDescription patch(Decoder decoder, SkyDescription old) {
            throw null;
        }
    }
}
