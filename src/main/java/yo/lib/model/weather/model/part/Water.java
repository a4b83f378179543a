package yo.lib.model.weather.model.part;

import java.util.LinkedHashMap;
import java.util.Map;

import lib.core.json.JsonHelper;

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

import org.json.JSONObject;

import rs.lib.mp.json.JsonUtils;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoNumber;

/**
 * Water conditions part holding a swimming temperature.
 */
public final class Water extends YoDataEntity {
	public static final Companion Companion = new Companion(null);
	public YoNumber swimmingTemperature = new YoNumber();

	@Override
	public void clear() {
		super.clear();
		this.swimmingTemperature.clear();
	}

	@Override
	public void fillMap(Map<String, e_2> map) {
		super.fillMap(map);
		JsonUtils.Companion.putJsonObject(map, "swimmingTemperature", this.swimmingTemperature.toJsonObject());
	}

	@Override
	public void reflectJson(JSONObject json) {
		super.reflectJson(json);
		JSONObject temperatureJson = JsonHelper.getJsonObject(json, "swimmingTemperature");
		this.swimmingTemperature.reflectJson(temperatureJson);
	}

	public final void setContent(Water p) {
		super.setDataEntity(p);
		// Copies the number into the existing YoNumber instead of sharing the other instance.
		this.swimmingTemperature.setNumber(p.swimmingTemperature);
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = super.toJson();
		JsonHelper.putJsonObject(result, "swimmingTemperature", this.swimmingTemperature.toJson());
		return result;
	}

	@Override
	public String toString() {
		String result = "swimmingTemperature  " + this.swimmingTemperature + "\n";
		return result;
	}

	@Override
	public void reflectJson(q jsonObject) {
		super.reflectJson(jsonObject);
		q temperatureObject = JsonUtils.Companion.getJsonObject(jsonObject, "swimmingTemperature");
		this.swimmingTemperature.reflectJson(temperatureObject);
	}

	public static final class Companion implements j_2<Water> {

		private static final kotlinx.serialization.o_2 $$serialDesc;

		static {
			x0 descriptor = new e1("yo.lib.model.weather.model.part.Water", null, 3);
			descriptor.a("error", true);
			descriptor.a("source", true);
			descriptor.a("swimmingTemperature", true);
			$$serialDesc = descriptor;
		}

		private Companion() {
		}

		public Companion(kotlin.x.d.j_2 marker) {
			this();
		}

		@Override
		public Water patch(c decoder, Water old) {
			j_2.a.a(this, decoder, old);
			throw null;
		}

		public final j_2<Water> serializer() {
			return this;
		}

		@Override
		public kotlinx.serialization.o_2 getDescriptor() {
			return $$serialDesc;
		}

		@Override
		public Water deserialize(c decoder) {
			// Only the Json decoder is accepted; the content must be a JsonObject.
			k_2 json = (k_2) (!(decoder instanceof k_2) ? null : decoder);
			if (json == null) {
				throw new SerializationException("This class can be loaded only by Json", null, 2, null);
			} else {
				e_2 serializableObject = json.i();
				q object = (q) (!(serializableObject instanceof q) ? null : serializableObject);
				if (object == null) {
					throw new SerializationException("Expected JsonObject", null, 2, null);
				} else {
					Water result = new Water();
					k_2 inputJson = (k_2) decoder;
					q jsonObject = object;
					result.deserialize(inputJson, jsonObject);
					e_2 value = object.f("swimmingTemperature");
					if (value != null) {
						// Replaces the YoNumber instance, so references held to the old one no
						// longer track this entity.
						result.swimmingTemperature = (YoNumber) inputJson.a().a((f_2) YoNumber.Companion.serializer(), value);
					}
					return result;
				}
			}
		}

		@Override
		public void serialize(g_2 encoder, Water value) {
			s output = (s) (!(encoder instanceof s) ? null : encoder);
			if (output == null) {
				throw new SerializationException("This class can be saved only by Json", null, 2, null);
			} else {
				Map<String, e_2> mutableMap = new LinkedHashMap<>();
				// A NaN temperature is omitted and comes back as a fresh YoNumber on load.
				if (!value.swimmingTemperature.isNan()) {
					mutableMap.put("swimmingTemperature", ((s) encoder).a().b(YoNumber.Companion.serializer(),
							value.swimmingTemperature));
				}

				// fields of the base entity are added after the own ones
				for (Map.Entry<String, e_2> element : ((s) encoder).a().b(YoDataEntity.Companion.serializer(),
						value).a().c().entrySet()) {
					mutableMap.put((String) element.getKey(), (e_2) element.getValue());
				}

				output.a(new q(mutableMap));
			}
		}
	}
}
