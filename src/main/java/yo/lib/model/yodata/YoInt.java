package yo.lib.model.yodata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.n_2;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.g_2;
import kotlinx.serialization.j_2;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.s;
import kotlinx.serialization.json.t;
import kotlinx.serialization.o_2;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;

public final class YoInt extends YoDataEntity {

	public int value;

	public final int getValue() {
		return this.value;
	}

	public static final Companion Companion = new Companion(null);

	@Override
	public void clear() {
		super.clear();
		value = 0;
	}

	@Override
	public void deserialize(k_2 decoder, q obj) {
		t item;
		super.deserialize(decoder, obj);
		item = obj.h("value");
		if (item != null) {
			try {
				// A value that is not an integer falls back to 0 rather than failing the whole
				// read.
				value = item.k();
			} catch (NumberFormatException e) {
				value = 0;
			}
		} else {
			value = 0;
		}
	}

	@Override
	public void fillMap(Map<String, e_2> map) {
		super.fillMap(map);
		// "value" is always written, even for an entity marked not provided.
		JsonUtils.Companion.putInt(map, "value", value);
	}

	public final void interpolate(YoInt other, float t) {
		float start = value;
		float end = other.getValue();
		// An int converted to float is never NaN, so this check always passes.
		if (!Float.isNaN(start) && !Float.isNaN(end)) {
			// The result is truncated toward zero: from 10 to 15 at t = 0.5 gives 12.5, stored as
			// 12.
			value = (int) (start + t * (end - start));
			// A blended value counts as valid, whatever error either side had.
			error = null;
		}
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		if (json == null) {
			value = 0;
			return;
		}

		String s = JsonHelper.getString(json, "value");
		if (s == null) {
			value = 0;
			return;
		}

		try {
			value = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			value = 0;
		}
	}

	public final void setNumber(YoInt other) {
		value = other.getValue();
		error = other.error;
		source = other.source;
	}

	public final void setValue(int value) {
		this.value = value;
		error = null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putInt(json, "value", value);
		return json;
	}

	@Override
	public String toString() {
		if (error == null) {
			// Without an error the value prints as a float, so 7 shows as "7.0".
			return String.valueOf((float) getValue());
		} else {
			String text = new StringBuilder(String.valueOf(getValue())).append(", error  ").append(error).toString();
			return text;
		}
	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		if (jsonObject == null) {
			value = 0;
			return;
		}
		String str = JsonUtils.Companion.getObjectByPath(jsonObject, "value");
		if (str == null) {
			value = 0;
			return;
		}
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			value = 0;
		}
	}

	public static final class Companion implements j_2<YoInt> {
		private static final o_2 serialDesc;

		private Companion() {
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		@Override
		public YoInt deserialize(c decoder) {
			k_2 jd;
			if (!(decoder instanceof k_2)) {
				decoder = (c) null;
			}
			jd = (k_2) decoder;
			if (jd == null) {
				throw new SerializationException("This class can be loaded only by Json", null, 2, null);
			}
			e_2 json;
			q jo;
			json = jd.i();
			if (!(json instanceof q)) {
				json = null;
			}

			jo = (q) json;
			if (jo == null) {
				throw new SerializationException("Expected JsonObject", null, 2, null);
			}
			YoInt number = new YoInt();
			number.deserialize((k_2) decoder, jo);
			return number;
		}

		@Override
		public YoInt patch(c dec, YoInt old) {
			j_2.a.a(this, dec, old);
			throw null;
		}

		@Override
		public void serialize(g_2 encoder, YoInt obj) {
			s je;
			if (!(encoder instanceof s)) {
				encoder = (g_2) null;
			}
			je = (s) encoder;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json", null, 2, null);
			}

			Map<String, e_2> elements = new LinkedHashMap();
			s elements2 = (s) encoder;
			// "value" goes in first; the base serializer's "error" and "source" entries follow.
			elements.put("value", elements2.a().b((j_2<? super Integer>) kotlinx.serialization.b0.e_2.a(n_2.a), (Integer) obj.value));
			Iterator it = elements2.a().b(YoDataEntity.Companion.serializer(), obj).a().c().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				elements.put((String) entry.getKey(), (e_2) entry.getValue());
			}
			je.a(new q(elements));
		}

		@Override
		public o_2 getDescriptor() {
			return YoInt.Companion.serialDesc;
		}

		public final j_2<YoInt> serializer() {
			return YoInt.Companion;
		}

		static {
			// Three optional fields: "error", "source" and "value".
			x0 descriptor = new e1("yo.lib.model.yodata.YoInt", null, 3);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("value", true);
			serialDesc = descriptor;
		}
	}
}
