package yo.lib.model.weather.model.part;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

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
import yo.lib.model.yodata.YoNumber;

/**
 * Wind speed as number.
 * In addition we have "calm" parameter; a calm wind has a speed of 0.
 */
public final class WindSpeed extends YoNumber {

	private static final float SPEED_CALM = 0;

	public boolean calm;

	/**
	 * A fresh instance counts as not provided until a value is set or read.
	 */
	public WindSpeed() {
		error = "notProvided";
	}

	public static final Companion Companion = new Companion(null);

	@Override
	public void clear() {
		super.clear();
		calm = false;
	}

	@Override
	public void fillMap(Map<String, e_2> map) {
		super.fillMap(map);
		JsonUtils.Companion.putBoolean(map, "calm", this.calm, false);
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// Reset before reading so a missing or false "calm" never keeps the flag from an earlier
		// read.
		calm = false;
		if (json != null) {
			if (JsonHelper.getBoolean(json, "calm", false)) {
				calm = true;
				// A calm flag overrides any "value" just read by the base class, so calm always
				// reads back as speed 0 with error cleared.
				setValue(SPEED_CALM);
			}
		}
	}

	public final void setContent(WindSpeed other) {
		super.setNumber(other);
		calm = other.calm;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putBoolean(json, "calm", this.calm);
		return json;
	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		calm = false;
		if (jsonObject != null) {
			if (JsonUtils.Companion.getBoolean(jsonObject, "calm", false)) {
				calm = true;
				setValue(SPEED_CALM);
			}
		}
	}

	public static final class Companion implements j_2<WindSpeed> {

		private static final o_2 serialDesc;

		private Companion() {
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		@Override
		public WindSpeed deserialize(c dec) {

			if (!(dec instanceof k_2)) {
				dec = (c) null;
			}
			k_2 jd = (k_2) dec;
			if (jd == null) {
				throw new SerializationException("This class can be loaded only by Json", null, 2, null);
			}

			e_2 json = jd.i();
			if (!(json instanceof q)) {
				json = (e_2) null;
			}
			q jo = (q) json;
			if (jo == null) {
				throw new SerializationException("Expected JsonObject", null, 2, null);
			}

			WindSpeed state = new WindSpeed();
			// The base part is read first, so "calm" here is set without forcing the value to 0,
			// unlike reflectJson.
			state.deserialize(((k_2) dec), jo);
			t item = jo.h("calm");
			if (item != null) {
				state.calm = ((k_2) dec).a().a(kotlinx.serialization.b0.e_2.a(kotlin.x.d.c.a), (e_2) item).booleanValue();
			}
			return state;
		}

		@Override
		public WindSpeed patch(c dec, WindSpeed old) {
			j_2.a.a(this, dec, old);
			throw null;
		}

		@Override
		public void serialize(g_2 enc, WindSpeed obj) {
			if (!(enc instanceof s)) {
				enc = (g_2) null;
			}
			s je = (s) enc;
			if (je == null) {
				throw new SerializationException("This class can be saved only by Json", null, 2, null);
			}

			Map<String, e_2> elements = new LinkedHashMap();
			// "calm" is written only when true; on read a missing key leaves the default false.
			if (obj.calm) {
				elements.put("calm", ((s) enc).a().b(kotlinx.serialization.b0.e_2.a(kotlin.x.d.c.a), Boolean.valueOf(obj.calm)));
			}
			// Encodes this object with the YoNumber serializer to reuse its "error", "source" and
			// "value" entries, then copies them after "calm".
			Iterator<Map.Entry<String, e_2>> it = ((s) enc).a().b(YoNumber.Companion.serializer(), obj).a().c().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, e_2> entry = it.next();
				elements.put(entry.getKey(), entry.getValue());
			}
			je.a(new q(elements));
		}

		@Override
		public o_2 getDescriptor() {
			return serialDesc;
		}

		public final j_2<WindSpeed> serializer() {
			return WindSpeed.Companion;
		}

		static {
			// Four optional fields: the three inherited ones plus "calm".
			x0 descriptor = new e1("yo.lib.model.weather.model.part.WindSpeed", null, 4);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("value", true);
			descriptor.a("calm", true);
			serialDesc = descriptor;
		}
	}
}
