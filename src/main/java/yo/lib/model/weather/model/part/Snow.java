/*
 * Snow is a YoDataEntity (error and source) with a snow level that is NaN when unknown. It has
 * org.json and JsonElement-map routes like its siblings, plus a plugin-style $serializer reached
 * through Companion.serializer(). When reading, $serializer records in a bitmask which of its
 * three elements it met. The marker constructor then keeps level only if bit 4 is set, and
 * otherwise leaves it NaN. When writing, write$Self lets YoDataEntity write error and source and
 * then writes level.
 */
package yo.lib.model.weather.model.part;

import java.util.Map;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import lib.core.json.JsonHelper;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;
import kotlinx.serialization.internal.FloatSerializer;

public final class Snow extends YoDataEntity {
    public static final Companion Companion = new Companion();
    /**
     * NaN means unknown; clear and the marker constructor restore it.
     */
    public float level = Float.NaN;

    /**
     * Holds nothing except access to the singleton $serializer.
     */
    public static final class Companion {
        private Companion() {
        }

        public final KSerializer<Snow> serializer() {
            return $serializer.INSTANCE;
        }
    }

    public static final class $serializer implements GeneratedSerializer<Snow> {
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor serialDescriptor;

        static {
            // Element indices 0 error, 1 source and 2 level match mask bits 1, 2 and 4 and the
            // order in childSerializers.
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.Snow", INSTANCE, 3);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("level", true);
            serialDescriptor = descriptor;
        }

        private $serializer() {
        }

        /**
         * error and source are nullable strings; level is a plain float.
         */
        public KSerializer<?>[] childSerializers() {
            return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), FloatSerializer.INSTANCE};
        }

        public Snow deserialize(Decoder decoder) {
            String source;
            float level;
            String error;
            int mask;
            SerialDescriptor desc = serialDescriptor;
            CompositeDecoder input = decoder.beginStructure(desc);
            // In the sequential case, all three elements are read in index order and mask becomes
            // Integer.MAX_VALUE. Otherwise the loop reads indices until -1 and sets a bit for each
            // index it sees.
            if (!input.decodeSequentially()) {
                error = null;
                source = null;
                mask = 0;
                // This 0 is only a placeholder; if index 2 never arrives, bit 4 stays clear and
                // the constructor sets level to NaN instead.
                float decodedLevel = 0.0f;
                while (true) {
                    int index = input.decodeElementIndex(desc);
                    if (index == -1) {
                        level = decodedLevel;
                        break;
                    } else if (index == 0) {
                        // On a repeated index the earlier value is passed as the old value; the
                        // first time, null is passed.
                        error = (String) ((mask & 1) != 0 ? input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, error) : input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null));
                        mask |= 1;
                    } else if (index == 1) {
                        source = (String) ((mask & 2) != 0 ? input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, source) : input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null));
                        mask |= 2;
                    } else if (index == 2) {
                        decodedLevel = input.decodeFloatElement(desc, 2);
                        mask |= 4;
                    } else {
                        // Any index other than 0, 1, 2 or -1 is rejected.
                        throw new UnknownFieldException(index);
                    }
                }
            } else {
                error = (String) input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null);
                source = (String) input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, null);
                level = input.decodeFloatElement(desc, 2);
                // All bits set, so the constructor treats error, source and level as present.
                mask = Integer.MAX_VALUE;
            }
            input.endStructure(desc);
            // Example: input containing only source "x" gives mask 2, so error stays unset and
            // level becomes NaN.
            return new Snow(mask, error, source, level, null);
        }

        public SerialDescriptor getDescriptor() {
            return serialDescriptor;
        }

        public Snow patch(Decoder decoder, Snow old) {
            throw null;
        }

        public void serialize(Encoder encoder, Snow snow) {
            SerialDescriptor desc = serialDescriptor;
            CompositeEncoder output = encoder.beginStructure(desc);
            // write$Self writes the fields between the structure's begin and end calls.
            Snow.write$Self(snow, output, desc);
            output.endStructure(desc);
        }
    }

    public Snow() {
    }

    public static final void write$Self(Snow self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The base part writes error and source first; level follows as element 2.
        YoDataEntity.write$Self(self, output, serialDesc);
        if ((self.level != Float.NaN) || output.shouldEncodeElementDefault(serialDesc, 2)) {
            output.encodeFloatElement(serialDesc, 2, self.level);
        }
    }

    public void clear() {
        super.clear();
        this.level = Float.NaN;
    }

    /**
     * Adds "level" after the base entries.
     */
    public void fillMap(Map<String, JsonElement> map) {
        super.fillMap(map);
        JsonUtils.Companion.putFloat(map, "level", this.level);
    }

    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        this.level = JsonHelper.getFloat(json, "level");
    }

    public final void setContent(Snow snow) {
        super.setDataEntity(snow);
        this.level = snow.level;
    }

    /**
     * The float is widened to double for JSONObject.
     */
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        JsonHelper.putDouble(json, "level", (double) this.level);
        return json;
    }

    /**
     * Only the level is shown, as in "level= 0.5"; error and source are not included.
     */
    public String toString() {
        return "level= " + this.level;
    }

    @Override
    public void reflectJson(JsonObject jsonObject) {
        super.reflectJson(jsonObject);
        this.level = JsonUtils.Companion.getFloat(jsonObject, "level");
    }

    /**
     * The base constructor receives the mask for error and source. level is kept only when bit 4
     * (value 4) is set, so an absent level becomes NaN rather than 0.
     */
    public Snow(int mask, String error, String source, float level, SerializationConstructorMarker marker) {
        super(mask, error, source, null);
        this.level = (mask & 4) != 0 ? level : Float.NaN;
    }
}
