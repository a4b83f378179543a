package yo.lib.model.yodata;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.x.d.l_2;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.b0.e_2;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.f_2;
import kotlinx.serialization.g_2;
import kotlinx.serialization.j_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.s;
import kotlinx.serialization.json.t;
import kotlinx.serialization.o_2;

import org.json.JSONObject;

import lib.core.json.JsonHelper;
import rs.lib.mp.json.JsonUtils;

public class YoNumber extends YoDataEntity {

	/**
	 * NaN stands for "no value" and decides isProvided in place of the error string.
	 */
	private float value = Float.NaN;

	public final float getValue() {
		return this.value;
	}

	public static final Companion Companion = new Companion(null);

	public final boolean isNan() {
		return Float.isNaN(value);
	}

	@Override
	public boolean isProvided() {
		// Any non-NaN value counts as provided, even with an error string set.
		return !Float.isNaN(value);
	}

	@Override
	public void clear() {
		super.clear();
		// setValue clears error, so after clear() error is null and only NaN marks the entity as
		// empty.
		setValue(Float.NaN);
	}

	@Override
	public void deserialize(k_2 decoder, q obj) {
		t item;
		super.deserialize(decoder, obj);
		item = obj.h("value");
		if (item != null) {
			// "value" is read as a double and narrowed to float; a missing key keeps the current
			// value.
			setValue(((Number) decoder.a().a((f_2) e_2.a(l_2.b), (kotlinx.serialization.json.e_2) item)).floatValue());
		}
	}

	@Override
	public void fillMap(Map<String, kotlinx.serialization.json.e_2> map) {
		super.fillMap(map);
		JsonUtils.Companion.putFloat(map, "value", value);
	}

	public final void interpolate(YoNumber other, float t) {
		float start = value;
		float end = other.value;
		// If either end is NaN this instance is left untouched, error included.
		if (!Float.isNaN(start) && !Float.isNaN(end)) {
			// Linear blend: from 10 to 20 at t = 0.25 gives 12.5.
			setValue(start + t * (end - start));
			error = null;
		}
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		if (json == null) {
			setValue(Float.NaN);
			// Must follow setValue, which would otherwise leave error null on a null object.
			error = "notProvided";
		} else {
			String s = JsonHelper.getString(json, "value");
			if (s == null) {
				// A missing or unparsable "value" leaves error null, since setValue clears it
				// after the base read.
				setValue(Float.NaN);
				return;
			}

			try {
				setValue(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				setValue(Float.NaN);
			}
		}
	}

	public final void setNumber(YoNumber other) {
		setValue(other.value);
		error = other.error;
		source = other.source;
	}

	/**
	 * Every value write marks the entity valid by clearing error.
	 */
	public final void setValue(float f) {
		value = f;
		error = null;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putDouble(json, "value", (double) value);
		return json;
	}

	@Override
	public String toString() {
		if (error == null) {
			return String.valueOf(value);
		} else {
			String s = new StringBuilder(String.valueOf(value)).append(", error  ").append(error).toString();
			return s;
		}
	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		if (jsonObject == null) {
			setValue(Float.NaN);
			error = "notProvided";
			return;
		}
		String s = JsonUtils.Companion.getObjectByPath(jsonObject, "value");
		if (s == null) {
			setValue(Float.NaN);
			return;
		}
		try {
			setValue(Float.parseFloat(s));
			return;
		} catch (NumberFormatException e) {
			setValue(Float.NaN);
		}
	}

	public static final class Companion implements j_2<YoNumber> {
		private static final o_2 serialDesc;

		private Companion() {
		}

		@Override
		public YoNumber deserialize(c decoder) {
			k_2 jd;
			if (!(decoder instanceof k_2)) {
				decoder = (c) null;
			}
			jd = (k_2) decoder;
			if (jd == null) {
				throw new SerializationException("This class can be loaded only by Json", null, 2, null);
			}

			kotlinx.serialization.json.e_2 json = jd.i();
			if (!(json instanceof q)) {
				json = (kotlinx.serialization.json.e_2) null;
			}
			q jo = (q) json;
			if (jo == null) {
				throw new SerializationException("Expected JsonObject", null, 2, null);
			}

			YoNumber number = new YoNumber();
			number.deserialize((k_2) decoder, jo);
			return number;
		}

		public YoNumber patch(c dec, YoNumber old) {
			j_2.a.a(this, dec, old);
			throw null;
		}

		public void serialize(g_2 enc, YoNumber obj) {
			s je;
			if (!(enc instanceof s)) {
				enc = (g_2) null;
			}

			je = (s) enc;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json", null, 2, null);
			}

			Map<String, kotlinx.serialization.json.e_2> elements = new LinkedHashMap();
			// A NaN value is left out, not written as a non-finite number.
			if (obj.isProvided()) {
				elements.put("value", ((s) enc).a().b(e_2.a(l_2.b), Float.valueOf(obj.getValue())));
			}

			// Base fields are encoded separately and merged after "value".
			Iterator it = ((Map) ((s) enc).a().b(YoDataEntity.Companion.serializer(), obj).a().c()).entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				elements.put((String) entry.getKey(), (kotlinx.serialization.json.e_2) entry.getValue());
			}

			je.a(new q(elements));
		}

		public o_2 getDescriptor() {
			return YoNumber.Companion.serialDesc;
		}

		public final j_2<YoNumber> serializer() {
			return YoNumber.Companion;
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		static {
			x0 descriptor = new e1("yo.lib.model.yodata.YoNumber", null, 3);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("value", true);
			serialDesc = descriptor;
		}
	}
}
