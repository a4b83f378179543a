/*
 * SmartVisibility is a Visibility whose own value is chosen by validate from three sources, in
 * order. An interpolated Visibility comes first. A raw reported Visibility comes next, capped at
 * 4500 under mostly cloudy skies. Last is an estimate derived from the WeatherSky in sky
 * (precipitation, then mist, then clouds), and it falls back to unlimited. interpolate blends two
 * instances into interpolated and then re-runs validate. The Companion serializer writes only the
 * YoString part and, when reading, rebuilds distance or unlimited from the value string.
 */
package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ranges.RangesKt;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonEncoder;

import yo.lib.model.yodata.YoString;

public final class SmartVisibility extends Visibility {
    private static final float DEFAULT_EXPLICIT_MIST_VISIBILITY_M = 2000.0f;
    public static final Companion Companion = new Companion();
    /**
     * Dereferenced without a null check by validate's raw and estimate branches and by the
     * helpers, so it must be set first.
     */
    public WeatherSky sky;
    /**
     * Visibility as reported; validate uses it when interpolated is not provided.
     */
    public Visibility raw;
    /**
     * Written by interpolate; whenever it is provided it takes priority over raw in validate.
     */
    private Visibility interpolated;

    /**
     * Both sub-visibilities start cleared, and the instance marks itself "notProvided" until
     * validate or deserialize gives it a value.
     */
    public SmartVisibility() {
        this.raw = new Visibility();
        this.raw.clear();
        this.error = "notProvided";
        this.interpolated = new Visibility();
        this.interpolated.clear();
    }

    /**
     * The order is precipitation, then mist, then clouds, and the first non-NaN value wins. An
     * error on the sky gives NaN. For example, no precipitation, no mist and "overcast" clouds
     * give 8000.
     */
    private final float autoVisibility() {
        if (this.sky.error != null) {
            return Float.NaN;
        } else {
            float findPrecipitationVisibility = findPrecipitationVisibility();
            if (!Float.isNaN(findPrecipitationVisibility)) {
                return findPrecipitationVisibility;
            }
            float findExplicitMistVisibility = findExplicitMistVisibility();
            if (!Float.isNaN(findExplicitMistVisibility)) {
                return findExplicitMistVisibility;
            }
            WeatherSky weatherSky = this.sky;
            String value = weatherSky.clouds.getValue();
            if ("mostlyCloudy".equals(value)) {
                return 4500.0f;
            }
            // "mostlyCloudy" gives 4500 and "overcast" gives 8000; any other cloud value gives
            // NaN, which validate turns into unlimited.
            return "overcast".equals(value) ? 8000.0f : Float.NaN;
        }
    }

    /**
     * "fog" gives 500, and any other non-null mist type, haze included, gives 2000; a null type
     * gives NaN.
     */
    private final float findExplicitMistVisibility() {
        String type = this.sky.mist.type;
        if (type != null) {
            if ("fog".equals(type)) {
                return 500.0f;
            }
            if (type == "haze") {
                return 2000.0f;
            }
            return 2000.0f;
        }
        return Float.NaN;
    }

    /**
     * Mode "no" gives NaN. For any other mode, including null, intensity decides: light 8000,
     * regular 4000, heavy 1000, and anything else NaN.
     */
    private final float findPrecipitationVisibility() {
        Precipitation precipitation = this.sky.precipitation;
        String mode = precipitation.mode;
        if ("no".equals(mode)) {
            return Float.NaN;
        }
        String intensity = precipitation.intensity;
        if ("light".equals(intensity)) {
            return 8000.0f;
        }
        if ("regular".equals(intensity)) {
            return 4000.0f;
        }
        // Heavy intensity gives 1000 whatever the mode.
        if ("heavy".equals(intensity)) {
            "rain".equals(mode);
            return 1000.0f;
        }
        return Float.NaN;
    }

    /**
     * Resets this visibility and both sub-visibilities, but leaves sky as it is.
     */
    public void clear() {
        super.clear();
        this.raw.clear();
        this.interpolated.clear();
    }

    public final WeatherSky getSky() {
        return this.sky;
    }

    /**
     * Linear blend of the two distances: ratio 0 gives this one and 1 gives the other. Unlimited
     * counts as 50000, so 10000 against unlimited at ratio 0.5 gives 10000 + 0.5 * 40000 = 30000.
     * The result goes into interpolated and validate applies it. When both are unlimited,
     * interpolated is only marked unlimited and the method returns without calling validate.
     */
    public final void interpolate(SmartVisibility smartVisibility, float ratio) {
        float distance = getDistance();
        float distance2 = smartVisibility.getDistance();
        if (!isUnlimited() || !smartVisibility.isUnlimited()) {
            // unlimited visibility is taken as 50 km for interpolation
            if (isUnlimited()) {
                distance = 50000.0f;
            }
            if (smartVisibility.isUnlimited()) {
                distance2 = 50000.0f;
            }
            this.interpolated.setDistance(distance + (ratio * (distance2 - distance)));
            validate();
            return;
        }
        this.interpolated.setUnlimited(true);
    }

    /**
     * Copies the Visibility part, then interpolated and raw; sky is not copied.
     */
    public final void set(SmartVisibility smartVisibility) {
        super.set((Visibility) smartVisibility);
        this.interpolated.set(smartVisibility.interpolated);
        this.raw.set(smartVisibility.raw);
    }

    public final void setSky(WeatherSky weatherSky) {
        this.sky = weatherSky;
    }

    /**
     * Priority: interpolated, then raw, then the sky estimate. sky must be set before the raw or
     * estimate branch runs.
     */
    public final void validate() {
        if (this.interpolated.isProvided()) {
            set(this.interpolated);
        } else if (this.raw.isProvided()) {
            WeatherSky weatherSky = this.sky;
            if ("mostlyCloudy".equals(weatherSky.clouds.getValue())) {
                // Under mostly cloudy skies the raw distance is capped at 4500: raw 9000 gives
                // 4500, raw 3000 stays 3000, and a NaN raw distance gives 4500.
                float distance = this.raw.getDistance();
                float cloudyDistance = (float) 4500;
                if (!Float.isNaN(distance)) {
                    cloudyDistance = RangesKt.coerceAtMost(distance, cloudyDistance);
                }
                setDistance(cloudyDistance);
            } else {
                set(this.raw);
            }
        } else {
            // A NaN estimate means no sky rule matched, so visibility is treated as unlimited.
            float autoVisibility = autoVisibility();
            if (Float.isNaN(autoVisibility)) {
                setUnlimited(true);
            } else {
                setDistance(autoVisibility);
            }
        }
    }

    public static final class Companion implements KSerializer<SmartVisibility> {
        private static final SerialDescriptor $$serialDesc;

        static {
            // Eight elements; sky and interpolated are added with the optional flag false, the
            // rest with true.
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("yo.lib.model.weather.model.part.SmartVisibility", null, 8);
            descriptor.addElement("error", true);
            descriptor.addElement("source", true);
            descriptor.addElement("value", true);
            descriptor.addElement("distance", true);
            descriptor.addElement("isUnlimited", true);
            descriptor.addElement("sky", false);
            descriptor.addElement("raw", true);
            descriptor.addElement("interpolated", false);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        /**
         * Only the base fields are read. distance and unlimited are then reset and rebuilt from
         * the value string: null gives "notProvided", "unlimited" sets unlimited, "1500" gives
         * distance 1500, and unparsable text gives "notProvided". raw, interpolated and sky keep
         * their constructor state.
         */
        public SmartVisibility deserialize(Decoder decoder) {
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
                    SmartVisibility smartVisibility = new SmartVisibility();
                    smartVisibility.deserialize((JsonDecoder) decoder, jsonObject);
                    smartVisibility.setDistance(Float.NaN);
                    smartVisibility.setUnlimited(false);
                    String value = smartVisibility.getValue();
                    if (value == null) {
                        smartVisibility.error = "notProvided";
                    } else if ("unlimited".equals(value)) {
                        smartVisibility.setUnlimited(true);
                    } else {
                        try {
                            smartVisibility.setDistance(Float.parseFloat(value));
                        } catch (NumberFormatException e) {
                            smartVisibility.error = "notProvided";
                        }
                    }
                    return smartVisibility;
                }
                // Reached when the element is not a JSON object.
                throw new SerializationException("Expected JsonObject", null);
            }
            throw new SerializationException("This class can be loaded only by Json", null);
        }

        public SerialDescriptor getDescriptor() {
            return $$serialDesc;
        }

        public final KSerializer<SmartVisibility> serializer() {
            return this;
        }

        /**
         * Only the YoString serializer's entries are emitted, so the distance, raw and
         * interpolated state are not written; deserialize recovers distance or unlimited from the
         * value string.
         */
        public void serialize(Encoder encoder, SmartVisibility smartVisibility) {
            if (!(encoder instanceof JsonEncoder)) {
                encoder = null;
            }
            JsonEncoder output = (JsonEncoder) encoder;
            if (output != null) {
                Map linkedHashMap = new LinkedHashMap();
                for (Map.Entry entry : JsonElementKt.getJsonObject(((JsonEncoder) encoder).getJson().encodeToJsonElement(YoString.Companion.serializer(), smartVisibility)).entrySet()) {
                    linkedHashMap.put((String) entry.getKey(), (JsonElement) entry.getValue());
                }
                output.encodeJsonElement(new JsonObject(linkedHashMap));
                return;
            }
            throw new SerializationException("This class can be saved only by Json", null);
        }

        public SmartVisibility patch(Decoder decoder, SmartVisibility old) {
            throw null;
        }
    }
}
