package yo.lib.model.yodata;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.b0;
import kotlin.x.d.o_2;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.b0.e_2;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.g_2;
import kotlinx.serialization.j_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.s;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;

/**
 * A string value entity; a null value means "not provided" and is serialized by omitting the
 * "value" key.
 */
public class YoString extends YoDataEntity {
	public static final Companion Companion = new Companion(null);
	private String value;

	@Override // yo.lib.model.yodata.YoDataEntity
	public void reflectJson(q json) {
		super.reflectJson(json);
		// A missing node or missing "value" path leaves the value null, which isProvided reports
		// as absent.
		String str = null;
		if (json != null) {
			str = JsonUtils.getObjectByPath(json, "value");
		}
		this.value = str;
		this.error = null;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Copies value, error and source from the given entity; the error cleared on the line before
	 * is overwritten by the copied one.
	 */
	public final void setString(YoString yoString) {
		o_2.b(yoString, "p");
		String str = yoString.value;
		this.value = str;
		this.error = null;
		this.error = yoString.error;
		this.source = yoString.source;
	}

	public final void setValue(String value) {
		this.value = value;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void reflectJson(JSONObject json) {
		String str;
		super.reflectJson(json);
		// A missing object or absent key both end as null rather than an empty string.
		if (json == null || (str = JsonHelper.getString(json, "value")) == null) {
			str = null;
		}
		this.value = str;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void clear() {
		super.clear();
		this.value = null;
		this.error = null;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.put(json, "value", this.value);
		return json;
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void deserialize(k_2 decoder, q node) {
		o_2.b(decoder, "decoder");
		o_2.b(node, "node");
		super.deserialize(decoder, node);
		kotlinx.serialization.json.e_2 valueElement = node.h("value");
		if (valueElement != null) {
			setValue((String) decoder.a().a(e_2.a(b0.a), valueElement));
		}
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public void fillMap(Map<String, kotlinx.serialization.json.e_2> map) {
		o_2.b(map, "map");
		super.fillMap(map);
		JsonUtils.put(map, "value", this.value);
	}

	@Override // yo.lib.model.yodata.YoDataEntity
	public boolean isProvided() {
		return this.value != null;
	}

	/**
	 * Renders a missing value as the text "null" so callers always get a non-null string.
	 */
	public String toString() {
		String str = this.value;
		return str != null ? str : "null";
	}

	public static final class Companion implements j_2<YoString> {
		private static final kotlinx.serialization.o_2 serialDescriptor;

		@Override // kotlinx.serialization.j_2
		public YoString patch(c decoder, YoString old) {
			o_2.b(decoder, "decoder");
			o_2.b(old, "old");
			// This delegates to the library's default patch, and the throw that follows means this
			// method never returns.
			j_2.a.a(this, decoder, old);
			throw null;
		}

		private Companion() {
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		@Override // kotlinx.serialization.j_2
		public kotlinx.serialization.o_2 getDescriptor() {
			return serialDescriptor;
		}

		public final j_2<YoString> serializer() {
			return Companion;
		}

		@Override // kotlinx.serialization.j_2
		public YoString deserialize(c decoder) {
			o_2.b(decoder, "decoder");
			// Only a JSON decoder can supply the tree node, so any other format is rejected.
			k_2 jsonDecoder = (k_2) (!(decoder instanceof k_2) ? null : decoder);
			if (jsonDecoder != null) {
				kotlinx.serialization.json.e_2 element = jsonDecoder.i();
				// A non-object element such as a bare string or array fails with "Expected
				// JsonObject".
				if (!(element instanceof q)) {
					element = null;
				}
				q node = (q) element;
				if (node != null) {
					YoString yoString = new YoString();
					yoString.deserialize((k_2) decoder, node);
					return yoString;
				}
				throw new SerializationException("Expected JsonObject", null, 2, null);
			}
			throw new SerializationException("This class can be loaded only by Json", null, 2, null);
		}

		@Override // kotlinx.serialization.j_2
		public void serialize(g_2 encoder, YoString yoString) {
			o_2.b(encoder, "encoder");
			o_2.b(yoString, "value");
			s jsonEncoder = (s) (!(encoder instanceof s) ? null : encoder);
			if (jsonEncoder != null) {
				// Insertion order puts "value" first, then the base fields from the parent
				// serializer.
				LinkedHashMap linkedHashMap = new LinkedHashMap();
				String value = yoString.getValue();
				// A null value is omitted, not written as JSON null, mirroring the deserializer's
				// absent-key handling.
				if (value != null) {
					linkedHashMap.put("value", ((s) encoder).a().b(e_2.a(b0.a), value));
				}
				// Base fields are encoded by the parent serializer and merged in; a key repeated
				// there would overwrite the earlier entry.
				for (Map.Entry<String, kotlinx.serialization.json.e_2> entry : ((s) encoder).a().b(YoDataEntity.Companion.serializer(), yoString).a().c().entrySet()) {
					linkedHashMap.put(entry.getKey(), entry.getValue());
				}
				jsonEncoder.a(new q(linkedHashMap));
				return;
			}
			throw new SerializationException("This class can be saved only by Json", null, 2, null);
		}

		static {
			// Field names here must match the keys used in serialize and deserialize; all three
			// are optional.
			x0 descriptor = new e1("yo.lib.model.yodata.YoString", null, 3);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("value", true);
			serialDescriptor = descriptor;
		}
	}
}
