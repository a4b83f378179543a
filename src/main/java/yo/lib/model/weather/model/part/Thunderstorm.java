package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.core.json.JsonHelper;

import kotlin.x.d.l_2;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.c;
import kotlinx.serialization.c0.e1;
import kotlinx.serialization.c0.x0;
import kotlinx.serialization.f_2;
import kotlinx.serialization.g_2;
import kotlinx.serialization.j_2;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.k_2;
import kotlinx.serialization.json.q;
import kotlinx.serialization.json.s;
import kotlinx.serialization.o_2;

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;

/**
 * Weather part for thunderstorms: whether one is present and a rate, which stays NaN-like (the
 * default float value from l_2.b) until set.
 */
public final class Thunderstorm extends YoDataEntity {
	public static final Companion Companion = new Companion(null);
	private boolean have;
	private float rate = l_2.b.a();

	public Thunderstorm() {
		// A fresh instance reports "notProvided" until some data is read into it.
		this.error = "notProvided";
	}

	@Override
	public void clear() {
		super.clear();
		this.have = false;
		this.rate = l_2.b.a();
	}

	@Override
	public void fillMap(Map<String, e_2> map) {
		super.fillMap(map);
		JsonUtils.Companion.putBoolean(map, "have", this.have, false);
		JsonUtils.Companion.putFloat(map, "rate", this.rate);
	}

	public final float getRate() {
		return this.rate;
	}

	public final boolean have() {
		return this.have;
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		// A null JSON object leaves have false; a present object without the key defaults have to
		// true.
		this.have = false;
		if (json != null) {
			this.have = JsonHelper.getBoolean(json, "have", true);
		}
		// The rate is read even when json is null, so the helper decides what a missing object
		// yields.
		this.rate = JsonHelper.getFloat(json, "rate");
	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		boolean haveValue = false;
		this.have = false;
		if (jsonObject != null) {
			haveValue = JsonUtils.Companion.getBoolean(jsonObject, "have", true);
		}
		this.have = haveValue;
		this.rate = JsonUtils.Companion.getFloat(jsonObject, "rate");
	}

	public final void setContent(Thunderstorm thunderstorm) {
		super.setDataEntity(thunderstorm);
		this.have = thunderstorm.have;
		this.rate = thunderstorm.rate;
	}

	public final void setRate(float rate) {
		this.rate = rate;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		JsonHelper.putBoolean(json, "have", this.have);
		JsonHelper.putDouble(json, "rate", (double) this.rate);
		return json;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("have=");
		stringBuilder.append(have());
		if (!Float.isNaN(this.rate)) {
			stringBuilder.append(", rate=");
			stringBuilder.append(this.rate);
		}
		String text = stringBuilder.toString();
		return text;
	}

	public static final class Companion implements j_2<Thunderstorm> {

		private static final o_2 $$serialDesc;

		static {
			x0 descriptor = new e1("yo.lib.model.weather.model.part.Thunderstorm", null, 4);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("have", true);
			descriptor.a("rate", true);
			$$serialDesc = descriptor;
		}

		private Companion() {
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		@Override
		public Thunderstorm patch(c decoder, Thunderstorm old) {
			j_2.a.a(this, decoder, old);
			// Patching is not supported: the helper call is expected to throw, and the throw null
			// only ends the method.
			throw null;
		}

		public final j_2<Thunderstorm> serializer() {
			return this;
		}

		@Override
		public o_2 getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Thunderstorm deserialize(c decoder) {
			// Only the Json decoder is accepted, because fields are read from a whole JsonObject
			// rather than element by element.
			k_2 input = (k_2) (!(decoder instanceof k_2) ? null : decoder);
			if (input == null) {
				throw new SerializationException("This class can be loaded only by Json", null, 2, null);
			} else {
				e_2 serializableObject = input.i();
				q jsonObject = (q) (!(serializableObject instanceof q) ? null : serializableObject);
				if (jsonObject == null) {
					throw new SerializationException("Expected JsonObject", null, 2, null);
				} else {
					Thunderstorm result = new Thunderstorm();
					k_2 inputJson = (k_2) decoder;
					// Base entity fields are read first, then have and rate are applied only when
					// their keys are present, so absent keys keep constructor defaults.
					result.deserialize(inputJson, jsonObject);
					e_2 value = jsonObject.f("have");
					if (value != null) {
						result.have = ((Boolean) inputJson.a().a((f_2) kotlinx.serialization.b0.e_2.a(kotlin.x.d.c.a), value)).booleanValue();
					}
					value = jsonObject.f("rate");
					if (value != null) {
						result.setRate(((Number) inputJson.a().a((f_2) kotlinx.serialization.b0.e_2.a(l_2.b), value)).floatValue());
					}
					return result;
				}
			}
		}

		@Override
		public void serialize(g_2 encoder, Thunderstorm value) {
			s output = (s) (!(encoder instanceof s) ? null : encoder);
			if (output == null) {
				throw new SerializationException("This class can be saved only by Json", null, 2, null);
			} else {
				Map<String, e_2> mutableMap = new LinkedHashMap<>();
				// have is written only when true and rate only when not NaN, so defaults are
				// omitted and come back from the constructor on load.
				if (value.have()) {
					s encoderJson = (s) encoder;
					kotlin.x.d.c booleanCompanion = kotlin.x.d.c.a;
					mutableMap.put("have", encoderJson.a().b(kotlinx.serialization.b0.e_2.a(booleanCompanion), Boolean.valueOf(value.have())));
				}
				if (!Float.isNaN(value.getRate())) {
					s encoderJson = (s) encoder;
					l_2 floatCompanion = l_2.b;
					mutableMap.put("rate", encoderJson.a().b(kotlinx.serialization.b0.e_2.a(floatCompanion), Float.valueOf(value.getRate())));
				}
				// fields of the base entity are added after the own ones
				for (Map.Entry<String, e_2> element : ((s) encoder).a().b(YoDataEntity.Companion.serializer(), value).a().c().entrySet()) {
					mutableMap.put((String) element.getKey(), (e_2) element.getValue());
				}
				output.a(new q(mutableMap));
			}
		}
	}
}
