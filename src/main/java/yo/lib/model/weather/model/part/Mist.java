package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.b0;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.g_2;
import kotlinx.serialization.j_2;
import kotlinx.serialization.o_2;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.s;
import kotlinx.serialization.json.t;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Mist condition holding only a free-form type string; starts with error "notProvided" until
 * filled.
 */
public final class Mist extends YoDataEntity {
    public static final Companion Companion = new Companion(null);
    public String type;

    public Mist() {
        this.error = "notProvided";
    }

    public final void setContent(Mist mist) {
        super.setDataEntity(mist);
        this.type = mist.type;
    }

    @Override
    public void clear() {
        super.clear();
        this.type = null;
    }

    @Override
    public void fillMap(Map<String, e_2> map) {
        super.fillMap(map);
        JsonUtils.Companion.put(map, "type", this.type);
    }

    @Override
    public void reflectJson(JSONObject jSONObject) {
        super.reflectJson(jSONObject);
        // A null JSON object clears type rather than keeping the previous value.
        this.type = jSONObject != null ? JsonHelper.getString(jSONObject, "type") : null;
    }

    @Override
    public void reflectJson(q jsonObject) {
        super.reflectJson(jsonObject);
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
        return "type=" + this.type;
    }

    public static final class Companion implements j_2<Mist> {
        private static final o_2 $$serialDesc;

        static {
            // Descriptor lists error and source before type because the base entity fields are
            // written into the same JSON object.
            x0 descriptor = new e1("yo.lib.model.weather.model.part.Mist", null, 3);
            descriptor.a("error", true);
            descriptor.a("source", true);
            descriptor.a("type", true);
            $$serialDesc = descriptor;
        }

        private Companion() {
        }

        public Companion(kotlin.x.d.j_2 marker) {
            this();
        }

        @Override
        public Mist patch(c decoder, Mist mist) {
            // Patching into an existing instance is not supported; this call always ends in an
            // exception.
            j_2.a.a(this, decoder, mist);
            throw null;
        }

        @Override
        public Mist deserialize(c decoder) {
            // Only a JSON decoder is accepted, because the fields are read straight from the JSON
            // tree.
            k_2 jsonInput = (k_2) (!(decoder instanceof k_2) ? null : decoder);
            if (jsonInput == null) {
                throw new SerializationException("This class can be loaded only by Json", null);
            }
            e_2 element = jsonInput.i();
            q jsonObject = (q) (!(element instanceof q) ? null : element);
            if (jsonObject == null) {
                throw new SerializationException("Expected JsonObject", null);
            }
            Mist mist = new Mist();
            // Base fields are read first, then type is read only when the key is present, so a
            // missing key leaves type null.
            mist.deserialize(jsonInput, jsonObject);
            t typeValue = jsonObject.h("type");
            if (typeValue != null) {
                mist.type = jsonInput.a().a(kotlinx.serialization.b0.e_2.a(b0.a), typeValue);
            }
            return mist;
        }

        @Override
        public void serialize(g_2 encoder, Mist mist) {
            s output = (s) (!(encoder instanceof s) ? null : encoder);
            if (output == null) {
                throw new SerializationException("This class can be saved only by Json", null);
            }
            // Type is inserted first and the base entity fields are merged after it, so a base
            // field named "type" would replace it.
            Map linkedHashMap = new LinkedHashMap();
            String str = mist.type;
            if (str != null) {
                linkedHashMap.put("type", output.a().b(kotlinx.serialization.b0.e_2.a(b0.a), str));
            }
            for (Map.Entry<String, e_2> entry : output.a().b(YoDataEntity.Companion.serializer(), mist).a().c().entrySet()) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
            output.a(new q(linkedHashMap));
        }

        @Override
        public o_2 getDescriptor() {
            return $$serialDesc;
        }

        public final j_2<Mist> serializer() {
            return this;
        }
    }
}
